/*
 * Presenter for the spots screen. It asks SpotsTask for travel category detail and HomeTask for
 * articles, and passes each result to the SpotsHomeView given at construction. On failure it
 * reaches into that view as a SpotsHomeActivity to drive the status view, the SmartRefreshLayout
 * and the page counter, so error handling expects the view to be that activity.
 */
package com.company.makmak.ui.spots

import com.company.makmak.R
import com.company.makmak.module.HomeTask
import com.company.makmak.module.SpotsTask
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.bean.SpotsBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class SpotsHomePresenter<V : MvpView>(view: SpotsHomeView) : MvpBasePresenter<V>() {

    /**
     * Both tasks are built on first use, so a presenter that never makes a request creates
     * neither.
     */
    val task:SpotsTask by lazy { SpotsTask() }
    val mTask:HomeTask by lazy { HomeTask()  }

    /**
     * Held apart from the base presenter's generic view; every callback goes through this
     * reference.
     */
    var mView:SpotsHomeView?=view


    fun getTravelCategoryDetail(map:Map<String,String>) {
        task.getTravelCategoryDetail(object :Rcb<SpotsBean>{
            override fun onNext(t: SpotsBean) {
                mView!!.setTravelCategoryDetail(t)
            }

            override fun onError(msg: String) {
                var statusView =  (mView as SpotsHomeActivity).findViewById<MultipleStatusView>(R.id.status_view)
                // Retry shows loading, re-sends the same map and starts a pull-to-refresh, so the
                // article request can also run again.
                statusView.setOnRetryClickListener {
                    statusView.showLoading()
                    getTravelCategoryDetail(map)
                    (mView as SpotsHomeActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                }
                // A failure shows the no-network state and ends any running refresh so the spinner
                // stops.
                statusView.showNoNetwork()
                (mView as SpotsHomeActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        },map)
    }

    /**
     * Only the page and travel_guide_ids entries are sent; no page gives null, a non-numeric page
     * throws when parsed, and no ids gives an empty string.
     */
    fun getArticle(map:Map<String,String>) {
        mTask.getArticle(object :Rcb<HomeBean>{
            override fun onNext(t: HomeBean) {
                mView!!.setArticleData(t)
            }

            // Stops both refresh and load-more, since either gesture may have started this
            // request, and gives a failed load-more's page back.
            override fun onError(msg: String) {
                (mView as SpotsHomeActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                (mView as SpotsHomeActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                if ((mView as SpotsHomeActivity).page > 1) (mView as SpotsHomeActivity).page -= 1
            }
        },map["page"]?.toInt(),map["travel_guide_ids"] ?: "")
    }


}
