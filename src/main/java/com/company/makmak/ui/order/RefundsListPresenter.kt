package com.company.makmak.ui.order

import com.company.makmak.R
import com.company.makmak.module.BaseTask
import com.company.makmak.module.ShopTask
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.util.AppUtils
import com.company.makmak.widget.MultipleStatusView

/**
 * Fetches the order named by the "order_id" extra of RefundsListActivity's intent. That extra must
 * parse as Int: a missing one becomes "null" and toInt throws.
 */
class RefundsListPresenter<V : MvpView>(view: MyListDetailView) : MvpBasePresenter<V>(){

    val mTask: ShopTask by lazy {
        ShopTask()
    }

    var mView: MyListDetailView? = view

    override fun start() {
        mTask.getOrderDetail(object : Rcb<ShopBean> {
            override fun onNext(t: ShopBean) {
                mView!!.setDetail(t)
                // The screen may be gone by the time the reply comes.
                RefundsListActivity.instancet?.findViewById<MultipleStatusView>(R.id.status_view)?.showContent()
            }

            override fun onError(msg: String) {
                // Every error shows the retry view (BaseTask has already toasted a server's
                // message), unless the screen is gone. Its retry shows loading and reloads through
                // the activity.
                RefundsListActivity.instancet?.findViewById<MultipleStatusView>(R.id.status_view)?.apply {
                    setOnRetryClickListener {
                        showLoading()
                        RefundsListActivity.instancet!!.loadData()
                    }
                    showNoNetwork()
                }
            }
        }, RefundsListActivity.instancet!!.intent.extras?.get("order_id").toString().toInt())
    }

    /**
     * Sends the map from RefundsListActivity unchanged: order_id, type, order_list_ids and remark.
     * On success the view's setRefunds runs. A failure is told to the user: BaseTask toasts a
     * server's message, and a lost network is toasted here.
     */
    fun Refunds(map: Map<String, String>) {
        mTask.orderRefund(object : Rcb<EmptyBean> {
            override fun onNext(t: EmptyBean) {
                mView!!.setRefunds(t)
            }

            override fun onError(msg: String) {
                if (msg == BaseTask.noNetwork) AppUtils().showToast("網絡連接失敗")
            }
        }, map)
    }

}
