/*
 * Passes the activity's search parameters to ArticleTask and hands each ReleaseBean it receives to
 * the view. onError does nothing, so on a failure the list keeps its current contents.
 */
package com.company.makmak.ui.release

import com.company.makmak.module.ArticleTask
import com.company.makmak.module.HomeTask
import com.company.makmak.module.MineTask
import com.company.makmak.module.bean.ReleaseBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb

class IReleaseLocationPresenter<V : MvpView>(view : IReleaseLocationView) : MvpBasePresenter<V>() {
    private val task: ArticleTask by lazy {
        ArticleTask()
    }
    private val mineTask: MineTask by lazy {
        MineTask()
    }
    /**
     * Holds the view given to the constructor, which onNext calls, so it must be set when a reply
     * arrives.
     */
    var mView : IReleaseLocationView? = view

    val mTask: HomeTask by lazy {
        HomeTask()
    }


    fun getArticleShopName(map: Map<String, String>) {
        task.getArticleShopName(object : Rcb<ReleaseBean> {
            override fun onError(msg: String) {
            }
            override fun onNext(t: ReleaseBean) {
                mView!!.setArticleShopName(t)
            }


        }, map)

    }


}
