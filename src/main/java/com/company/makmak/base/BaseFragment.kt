/*
 * Abstract fragment base that ties a view type V to a presenter accepting V through MvpFragment.
 */
package com.company.makmak.base

import com.company.makmak.mvp.MvpFragment
import com.company.makmak.mvp.MvpPresenter
import com.company.makmak.mvp.MvpView

abstract class BaseFragment<V : MvpView, P : MvpPresenter<in V>>
    :  MvpFragment<V, P>()
