package com.company.makmak.ui.shop

import com.company.makmak.module.BaseTask
import com.company.makmak.module.ShopTask
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import kotlinx.android.synthetic.main.shop_view_carshop.*

class ICarShopPresenter<V : MvpView>(view: ICarShopView) : MvpBasePresenter<V>() {
    // Reaches the status view through the activity's companion field, so the activity must already
    // exist.
    var mView: ICarShopView? = view
    val mTask: ShopTask by lazy { ShopTask() }

    override fun start() {
        ICarShopActivity.instancet!!.status_view.showLoading()
        mTask.getCartList(object : Rcb<ShopBean> {
            override fun onNext(t: ShopBean) {
                ICarShopActivity.instancet!!.status_view.showContent()
                mView!!.setCarList(t)
            }

            override fun onError(msg: String) {
                // Only the no-network error gets a retry screen, and retry reloads through
                // initData.
                if (msg == BaseTask.noNetwork) {
                    ICarShopActivity.instancet!!.status_view.apply {
                        setOnRetryClickListener { showLoading(); ICarShopActivity.instancet!!.initData() }
                        showNoNetwork()
                    }
                }
            }
        })
    }

    // item_sku_id is the comma-joined list. call runs only on success.
    fun carDel(item_sku_id: String, call: () -> (Unit)) {
        mTask.carDel(object : Rcb<EmptyBean> {
            override fun onNext(t: EmptyBean) {
                call.invoke()
            }

            override fun onError(msg: String) {
            }
        }, item_sku_id)
    }
}
