package com.company.makmak.mvp

/**
 * Presenter of a view of type V. Contravariant in V: a presenter able to serve a view can serve
 * any subtype of that view.
 */
interface MvpPresenter<in V : MvpView?> {
    fun start()
}
