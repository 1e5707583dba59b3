package com.company.makmak.ui.order

import com.company.makmak.R
import com.company.makmak.module.ShopTask
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView

class ExpressPresenter<V : MvpView>(view: ExpressView) : MvpBasePresenter<V>()
{
    val mTask: ShopTask by lazy { ShopTask() }
    var mView: ExpressView? = view

    /**
     * Fetches the trace for the order_id in ExpressActivity's intent. The extra must parse as an
     * Int, and an absent one makes toInt throw.
     */
    override fun start()
    {
        mTask.getOrderExpress(object : Rcb<ShopBean>
        {
            override fun onNext(t: ShopBean)
            {
                mView!!.setDetail(t)
                // Content is shown only after setDetail has filled the list and labels. The screen
                // may be gone by the time the reply comes.
                ExpressActivity.instancet?.findViewById<MultipleStatusView>(R.id.status_view)?.showContent()
            }

            override fun onError(msg: String)
            {
                // Every error shows the retry view (BaseTask has already toasted a server's
                // message), unless the screen is gone. Retry shows loading and reruns start()
                // through loadData.
                val mLayoutStatusView =
                    ExpressActivity.instancet?.findViewById<MultipleStatusView>(R.id.status_view) ?: return
                mLayoutStatusView.setOnRetryClickListener { v ->
                    mLayoutStatusView.showLoading()
                    ExpressActivity.instancet!!.loadData()
                }
                mLayoutStatusView.showNoNetwork()
            }
        }, ExpressActivity.instancet!!.intent.extras?.get("order_id").toString().toInt())
    }
}
