package com.company.makmak.ui.shop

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
                // A reply that comes after the screen is gone is dropped.
                val activity = ICarShopActivity.instancet ?: return
                activity.status_view.showContent()
                mView!!.setCarList(t)
            }

            override fun onError(msg: String) {
                // Every error gets a retry screen, and retry reloads through initData.
                ICarShopActivity.instancet?.status_view?.apply {
                    setOnRetryClickListener { showLoading(); ICarShopActivity.instancet!!.initData() }
                    showNoNetwork()
                }
            }
        })
    }

    // item_sku_id is the comma-joined list. call runs only on success; on failure the cart is
    // loaded again, bringing back the rows the screen already took off.
    fun carDel(item_sku_id: String, call: () -> (Unit)) {
        mTask.carDel(object : Rcb<EmptyBean> {
            override fun onNext(t: EmptyBean) {
                call.invoke()
            }

            override fun onError(msg: String) {
                if (ICarShopActivity.instancet != null) start()
            }
        }, item_sku_id)
    }
}
