/*
 * Loads the address list through ShopTask and routes the reply. A success shows the activity's
 * content view and passes the data to the view. An error sets up a retry that calls initData,
 * which calls start again.
 */
package com.company.makmak.ui.shop

import com.company.makmak.module.ShopTask
import com.company.makmak.module.bean.AddressBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import kotlinx.android.synthetic.main.shop_view_address_list.*

class IShopAddressListPresenter<V : MvpView>(view: IShopAddressListView) :
    MvpBasePresenter<V>() {
    // Created on the first start call.
    val mTask: ShopTask by lazy { ShopTask() }
    var mView: IShopAddressListView? = view
    override fun start() {
        mTask.getAddressList(object : Rcb<AddressBean> {
            override fun onNext(t: AddressBean) {
                // Needs the activity's static instance. A response that arrives after onDestroy
                // has cleared it is dropped.
                val activity = IShopAddressListActivity.instancet ?: return
                activity.status_view.showContent()
                // mView is set from the constructor argument and is asserted non-null here.
                mView!!.setAddressList(t)
            }

            override fun onError(msg: String) {
                // Every error shows the retry view.
                IShopAddressListActivity.instancet?.status_view?.apply {
                    setOnRetryClickListener {
                        showLoading()
                        IShopAddressListActivity.instancet!!.initData()
                    }
                    showNoNetwork()
                }
            }
        })
    }
}
