/*
 * View contract that adds nothing to MvpView; EmptyPresenter takes it.
 */
package com.company.makmak.ui.order

import com.company.makmak.mvp.MvpView

interface EmptyView : MvpView
{
}
