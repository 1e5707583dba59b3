/*
 * Shows the user's shipping addresses in a vertical list and reloads them every time the screen
 * resumes, so changes made elsewhere appear on return. onCreate shows the loading state and binds
 * an AddressListAdapter to addressList. onResume then asks the presenter to fetch, and the
 * presenter hands the result to setAddressList. The add icon in the title bar opens the address
 * form.
 */
package com.company.makmak.ui.shop

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.R
import com.company.makmak.adapter.AddressListAdapter
import com.company.makmak.module.bean.AddressBean
import com.company.makmak.module.bean.AddressList
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.util.AppUtils
import kotlinx.android.synthetic.main.shop_view_address_list.*

class IShopAddressListActivity : MvpActivity<IShopAddressListView, IShopAddressListPresenter<IShopAddressListView>>(),
    IShopAddressListView {
    companion object {
        var instancet: IShopAddressListActivity? = null
    }

    // Owned by this activity and shared by reference with the adapter, so it is refilled in place
    // rather than replaced, and a data-changed notice is enough to redraw it.
    var addressList: MutableList<AddressList> = mutableListOf()

    override fun createPresenter(): IShopAddressListPresenter<IShopAddressListView> {
        return IShopAddressListPresenter(this)
    }

    override fun showLoading() {
        status_view.showLoading()
    }

    override fun setAddressList(bean: AddressBean) {
        addressList.clear()
        addressList.addAll(bean.data)
        shop_view_order_list.adapter?.notifyDataSetChanged()
        // An empty result switches to the empty view; a non-empty one stays on the content view
        // the presenter already showed.
        if (addressList.isEmpty()) {
            status_view.showEmpty()
        }
    }

    fun init() {
        goods_title.text = application.getString(R.string.shipping_address)
        ic_ret.setOnClickListener {//返回事件
            PopActivityCollector.back(1)
        }
        ic_car_icon.setImageResource(R.mipmap.ic_shop_address_add)
        ic_car_icon.setOnClickListener {//地址新增
            AppUtils().jumpAddress(this)
        }
    }

    fun initData() {
        getMPresenter()?.start()
    }

    override fun onResume() {
        super.onResume()
        // This also runs right after onCreate, so the first load happens here.
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        instancet = this
        super.onCreate(savedInstanceState)
        setContentView(
            R.layout.shop_view_address_list
        )
        showLoading()
        init()
        val listView = shop_view_order_list
        val adapter = AddressListAdapter(
            R.layout.shop_view_address_detail, addressList
        )
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        listView.adapter = adapter
        val layoutManager = LinearLayoutManager(listView.context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        listView.layoutManager = layoutManager
    }

    override fun onDestroy() {
        super.onDestroy()
        addressList.clear()
        instancet = null
    }

}
