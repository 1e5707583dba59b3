/*
 * Connects the fans and follow screen to MineTask. Each public method passes the caller's request
 * map to one MineTask call, along with a Rcb callback that reports back through the IMineFansView
 * given to the constructor. The two list requests deliver their MineArticleBean on success. On
 * failure they reach into the hosting IMineFansActivity to stop its refresh layout and step back
 * its page counter. The follow toggle reports only success or failure, as a boolean.
 */
package com.company.makmak.ui.mine

import com.company.makmak.R
import com.company.makmak.module.MineTask
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class IMineFansPresenter<V : MvpView> constructor(view: IMineFansView) : MvpBasePresenter<V>() {
    /**
     * Created on first use, so the task exists only once a request is made.
     */
    val mineTask: MineTask by lazy {
        MineTask()
    }
    /**
     * Set once in init from the constructor argument. The callbacks dereference it with !!, so it
     * must stay non-null while requests are in flight.
     */
    var mView: IMineFansView?= null

    init {
        this.mView = view
    }

    fun getUserAttentionList(map: Map<String,String>){
        mineTask.getUserAttentionList(object : Rcb<MineArticleBean>{
            override fun onNext(t: MineArticleBean) {
                mView!!.setUserAttentionList(t)
            }

            // A failed attention request stops both the refresh and the load-more indicators, so
            // the list does not keep spinning, and a failed load-more's page is asked for again
            // on the next one.
            override fun onError(msg: String) {
                (mView as IMineFansActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
                (mView as IMineFansActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore()
                (mView as IMineFansActivity).run { if (focusPage > 1) focusPage -= 1 }
            }
        },map)
    }

    fun getUserFansList(map: Map<String,String>){
        mineTask.getUserFansList(object : Rcb<MineArticleBean>{
            override fun onNext(t: MineArticleBean) {
                mView!!.setUserFansList(t)
            }

            // Same recovery as the attention list's failure path, but it rolls back fansPage
            // instead of focusPage.
            override fun onError(msg: String) {
                (mView as IMineFansActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
                (mView as IMineFansActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore()
                (mView as IMineFansActivity).run { if (fansPage > 1) fansPage -= 1 }
            }
        },map)
    }

    fun getUserAttentionAddordelete(map: Map<String,String>){
        mineTask.getUserAttentionAddordelete(object : Rcb<MineArticleBean>{
            override fun onNext(t: MineArticleBean) {
                // The response body is not read; any result that arrives counts as success.
                mView!!.setUserAttentionAddordelete(true)
            }

            override fun onError(msg: String) {
                mView!!.setUserAttentionAddordelete(false)
            }
        },map)
    }
}
