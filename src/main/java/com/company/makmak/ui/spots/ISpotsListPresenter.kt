/*
 * Loads spots or plant category details for a list screen by passing the request map to a
 * SpotsTask and handling the result in an Rcb callback. A success hands the SpotsBean to mView. A
 * failure works directly on the hosting ISpotsListActivity's status view, refresh layout and page
 * counter.
 */
package com.company.makmak.ui.spots

import com.company.makmak.R
import com.company.makmak.module.SpotsTask
import com.company.makmak.module.bean.SpotsBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 景點/植物列表Presenter
 */
class ISpotsListPresenter<V : MvpView>(view: ISpotsListView) : MvpBasePresenter<V>() {
    /**
     * Built on the first request and reused for every later one.
     */
    val task: SpotsTask by lazy {
        SpotsTask()
    }
    /**
     * Set from the constructor argument and read only when a response arrives, so onNext's !!
     * throws if it is null by then.
     */
    var mView: ISpotsListView? = view

    /**
     * 景點/植物
     */
    fun getTravelCategoryDetail(map: Map<String, String>) {
        task.getTravelCategoryDetail(object : Rcb<SpotsBean> {
            override fun onNext(t: SpotsBean) {
                mView!!.setTravelCategoryDetail(t)
            }

            override fun onError(msg: String) {
                // The retry view shows only while nothing is listed; every failure ends the
                // refresh or load-more, and a failed load-more gives its page back. mView must be
                // an ISpotsListActivity or these casts throw.
                if ((mView as ISpotsListActivity).spotsDataArray.size == 0) {

                    val statusView = (mView as ISpotsListActivity).findViewById<MultipleStatusView>(R.id.status_view)
                    // Retry swaps the no-network view for the loading view and starts an automatic
                    // refresh on the list's refresh layout.
                    statusView.setOnRetryClickListener({
                        statusView.showLoading()
                        (mView as ISpotsListActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                    })
                    statusView.showNoNetwork()
                }
                (mView as ISpotsListActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                (mView as ISpotsListActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                // Example: if the request for page 3 fails, page goes back to 2, while page 1
                // stays 1.
                if ((mView as ISpotsListActivity).page > 1) (mView as ISpotsListActivity).page -= 1
            }
        }, map)
    }
}
