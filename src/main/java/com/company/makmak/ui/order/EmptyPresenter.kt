/*
 * Presenter that adds no members of its own to MvpBasePresenter.
 */
package com.company.makmak.ui.order

import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView

class EmptyPresenter<V : MvpView>(view: EmptyView) : MvpBasePresenter<V>()
{
}
