package com.company.makmak.ui.order

import com.company.makmak.R
import com.company.makmak.module.ShopTask
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView

/**
 * Fetches the order whose id is the "order_id" extra of MyListDetailActivity's intent. That extra
 * must parse as Int: a missing one becomes "null" and toInt throws.
 */
class MyListDetailPresenter<V : MvpView>(view: MyListDetailView) : MvpBasePresenter<V>(){

    val mTask: ShopTask by lazy {
        ShopTask()
    }

    var mView: MyListDetailView? = view

    override fun start() {
        mTask.getOrderDetail(object : Rcb<ShopBean> {
            override fun onNext(t: ShopBean) {
                mView!!.setDetail(t)
                // The screen may be gone by the time the reply comes.
                MyListDetailActivity.instancet?.findViewById<MultipleStatusView>(R.id.status_view)?.showContent()
            }

            override fun onError(msg: String) {
                // Every error shows the retry view (BaseTask has already toasted a server's
                // message), unless the screen is gone. Its retry shows loading and reloads through
                // the activity.
                MyListDetailActivity.instancet?.findViewById<MultipleStatusView>(R.id.status_view)?.apply {
                    setOnRetryClickListener {
                        showLoading()
                        MyListDetailActivity.instancet!!.loadData()
                    }
                    showNoNetwork()
                }
            }
        }, MyListDetailActivity.instancet!!.intent.extras?.get("order_id").toString().toInt())
    }

}
