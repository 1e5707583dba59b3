/*
 * Loads one route's details by id and toggles its collected state, handing each successful result
 * to the caller's lambda. Both tasks are created lazily on first use and then reused. A failed
 * detail load switches the open route screen to its no-network view with a retry that reloads that
 * screen, while a failed collect request is dropped.
 */
package com.company.makmak.ui.route

import com.company.makmak.R
import com.company.makmak.module.ArticleTask
import com.company.makmak.module.RouteTask
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.routebean.RouteBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.ui.order.EmptyView
import com.company.makmak.widget.MultipleStatusView

class DetailRoutePresenter<V : MvpView>(view: EmptyView) : MvpBasePresenter<V>() {

    /**
     * Created on the first getDetail call and reused for every later request from this presenter.
     */
    val mTask by lazy {
        RouteTask()
    }

    val aTask by lazy {
        ArticleTask()
    }

    /**
     * The caller's lambda runs only on success, so callers see nothing when the load fails.
     */
    fun getDetail(id: Int, call: (RouteBean) -> Unit) {
        mTask.getRouteDetail(object : Rcb<RouteBean> {
            override fun onNext(t: RouteBean) {
                call.invoke(t)
            }

            override fun onError(msg: String) {
                // Every error shows the retry view; an error that comes after the screen has
                // closed finds no instancet and changes nothing.
                DetailRouteActivity.instancet?.findViewById<MultipleStatusView>(R.id.status_view)?.apply {
                    // Retry shows loading first and then asks whichever detail screen is open at
                    // tap time to reload.
                    setOnRetryClickListener {
                        showLoading()
                        DetailRouteActivity.instancet?.loadData()
                    }
                    showNoNetwork()
                }
            }
        }, id)
    }

    /**
     * Sends the id as a string under tb_id with the route type from RouteTask.tb; onError is
     * empty, so the lambda never runs on failure.
     */
    fun collect(id: Int, call: (MineArticleBean) -> Unit) {
        aTask.getCollectAddordelete(object : Rcb<MineArticleBean> {
            override fun onNext(t: MineArticleBean) {
                call.invoke(t)
            }

            override fun onError(msg: String) {
            }
        }, mapOf(
            "tb_id" to "$id"
            , "tb" to RouteTask.tb//类型
        ))
    }
}
