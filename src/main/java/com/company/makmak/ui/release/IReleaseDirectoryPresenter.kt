/*
 * Presenter for the release screens; it keeps the view it was built with for callbacks and creates
 * its three task objects lazily, on first use.
 */
package com.company.makmak.ui.release

import com.company.makmak.module.ArticleTask
import com.company.makmak.module.HomeTask
import com.company.makmak.module.MineTask
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView

class IReleaseDirectoryPresenter <V:MvpView>(view: IReleaseDirectoryView): MvpBasePresenter<V>() {
    //缓存这个view 用于回调

    var mView: IReleaseDirectoryView? = view

    val mTask by lazy { HomeTask() }
    private val mineTask by lazy { MineTask() }
    val task by lazy { ArticleTask() }
}
