package com.company.makmak.mvp

/**
 * Base of every presenter. Each presenter keeps its own view and task; start() loads the screen's
 * first data and does nothing unless a presenter overrides it.
 */
open class MvpBasePresenter<in V : MvpView?> : MvpPresenter<V> {
    override fun start() {
    }
}
