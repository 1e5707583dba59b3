package com.company.makmak.ui.shop

import com.company.makmak.module.BaseTask
import com.company.makmak.module.ShopTask
import com.company.makmak.module.bean.AddressBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import kotlinx.android.synthetic.main.shop_view_address_list.*

class IShopAddressListPresenter<V : MvpView>(view: IShopAddressListView) :
    MvpBasePresenter<V>() {
    val mTask: ShopTask by lazy { ShopTask() }
    var mView: IShopAddressListView? = view
    override fun start() {
        mTask.getAddressList(object : Rcb<AddressBean> {
            override fun onNext(t: AddressBean) {
                // Needs the activity's static instance. The !! throws if the response arrives
                // after onDestroy has cleared it.
                IShopAddressListActivity.instancet!!.status_view.showContent()
                mView!!.setAddressList(t)
            }

            override fun onError(msg: String) {
                // Only the no-network error changes the view. Any other error leaves the loading
                // state showing.
                if (msg == BaseTask.noNetwork) {
                    IShopAddressListActivity.instancet!!.status_view.apply {
                        setOnRetryClickListener {
                            showLoading()
                            // Retry reruns the fetch through initData.
                            IShopAddressListActivity.instancet!!.initData()
                        }
                        showNoNetwork()
                    }
                }
            }
        })
    }
}
