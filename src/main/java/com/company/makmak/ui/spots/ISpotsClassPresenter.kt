/*
 * Fetches every category of spots for one type and passes the result to the view, or shows a retry
 * screen if the request fails.
 */
package com.company.makmak.ui.spots

import com.company.makmak.R
import com.company.makmak.module.HomeTask
import com.company.makmak.module.SpotsTask
import com.company.makmak.module.bean.SpotsClassBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ISpotsClassPresenter<V : MvpView>(view: ISpotsClassView) : MvpBasePresenter<V>() {

    val task: SpotsTask by lazy {
        SpotsTask()
    }
    val mTask: HomeTask by lazy {
        HomeTask()
    }

    var mView: ISpotsClassView? = view

    fun getTravelCategoryAllDetail(map : Map<String,String>) {
        task.getTravelCategoryAllDetail(object : Rcb<SpotsClassBean>{
            override fun onNext(t: SpotsClassBean) {

                // The view receives the whole bean and builds its pages from it.
                mView!!.setTravelCategoryAllDetail(t)

            }

            // The error path casts the view to ISpotsClassActivity to reach its widgets, so the
            // presenter works only with that activity.
            override fun onError(msg: String) {
                val statusView: MultipleStatusView = mView.let { (it as ISpotsClassActivity).findViewById<MultipleStatusView>(R.id.status_view) }

                // Retry shows loading and repeats the request with the same parameters.
                statusView.setOnRetryClickListener {
                    statusView.showLoading()
                    getTravelCategoryAllDetail(map)
                }
                statusView.showNoNetwork()
                // Any refresh or load-more still running on the refresh layout is ended.
                mView.let { (it as ISpotsClassActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh() }
                mView.let { (it as ISpotsClassActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore() }
            }
        },map)
    }
}
