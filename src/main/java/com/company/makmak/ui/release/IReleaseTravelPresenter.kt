/*
 * Wires the travel release screen to its view. It also holds three task objects, and each one is
 * created on first access, so only the tasks actually used get built.
 */
package com.company.makmak.ui.release

import com.company.makmak.module.ArticleTask
import com.company.makmak.module.HomeTask
import com.company.makmak.module.MineTask
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView

class IReleaseTravelPresenter<V : MvpView>(view: IReleaseTravelView) : MvpBasePresenter<V>() {
    /**
     * Kept as a separate nullable field typed to IReleaseTravelView, independent of the
     * presenter's generic V.
     */
    var mView: IReleaseTravelView? = view
    val task: ArticleTask by lazy {
        ArticleTask()
    }
    private val mineTask: MineTask by lazy {
        MineTask()
    }
    val mTask: HomeTask by lazy {
        HomeTask()
    }


}
