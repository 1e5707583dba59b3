/*
 * Shows the order confirmation screen: the address, the item list, the price totals and the
 * hand-off to WeChat payment. onCreate() binds a RecyclerView to the shared OrderList. Each
 * onResume() calls the presenter's start(), and order data arrives through setOrderBuyNow(). The
 * buy button calls orderCreate() on the presenter, and setPaymentParam() turns the payment fields
 * it receives into a signed PayReq for the WeChat SDK. The static instancet points at the live
 * screen from onCreate() until onDestroy().
 */
package com.company.makmak.ui.shop

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.R
import com.company.makmak.adapter.ShopOrderAdapter
import com.company.makmak.module.bean.Item
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.widget.MultipleStatusView
import com.company.makmak.ui.login.PopActivityCollector
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class IShopOrderActivity :
    MvpActivity<IShopOrderView, IShopOrderPresenter<IShopOrderView>>(),
    IShopOrderView {

    var address_id:Int =0
    companion object {
        var instancet: IShopOrderActivity? = null
    }

    override fun createPresenter(): IShopOrderPresenter<IShopOrderView> {
        return IShopOrderPresenter<IShopOrderView>(this)
    }

    override fun showLoading() {
        findViewById<MultipleStatusView>(R.id.status_view).showLoading()
    }

    /**
     * Backing list for the adapter. It is refilled in place and never replaced, so the adapter
     * created in onCreate() keeps seeing updates.
     */
    var OrderList = mutableListOf<Item>()


    override fun setOrderBuyNow(bean: ShopBean) {

        // A missing address shows the empty state in the address block; clicking that block opens
        // the address list.
        if (bean.data.address == null) {
            findViewById<MultipleStatusView>(R.id.adress_multipleStatusView).showEmpty()
        } else {
            findViewById<MultipleStatusView>(R.id.adress_multipleStatusView).showContent()
            // Shows the name and phone joined by one space, then the address as province, city,
            // region and detail in that order.
            findViewById<TextView>(R.id.text_realname).text = bean.data.address!!.name+" "+bean.data.address!!.phone
            findViewById<TextView>(R.id.text_address).text = bean.data.address!!.region.province+" "+bean.data.address!!.region.city+" "+bean.data.address!!.region.region+" "+bean.data.address!!.detail
        }

        // Clearing and then calling addAll keeps the same list object the adapter holds;
        // notifyDataSetChanged redraws every row.
        OrderList.clear()
        OrderList.addAll(bean.data.itemList)
        findViewById<RecyclerView>(R.id.shop_view_order_list)!!.adapter?.notifyDataSetChanged()
        findViewById<TextView>(R.id.subtotal_of_commodities).text ="￥ "+bean.data.order_total_price
        findViewById<TextView>(R.id.freight).text ="￥ "+bean.data.express_price
        // The settlement total and the bottom pay total both show order_pay_price, while subtotal
        // and freight show their own fields. Each value gets the yuan sign and a space in front.
        findViewById<TextView>(R.id.total_settlement).text ="￥ "+bean.data.order_pay_price
        findViewById<TextView>(R.id.total_pay).text ="￥ "+bean.data.order_pay_price
    }

    override fun setPaymentParam(bean: ShopBean) { //调取微信SDK，发起支付
        val api: IWXAPI = WXAPIFactory.createWXAPI(this, null)
        val req=PayReq()
        req.partnerId = "YOUR_PARTNER_ID"//商家id
        req.prepayId = bean.data.payment.prepay_id//获取到的prepay_id
        req.appId = "YOUR_WECHAT_APP_ID"
        req.timeStamp = bean.data.payment.timeStamp//时间戳
        req.nonceStr = bean.data.payment.nonceStr//随机字符串
        req.packageValue = bean.data.payment.packages
        req.signType = bean.data.payment.signType//加密方式
        // TreeMap keeps its keys in ascending order, so the signature input always lists appid,
        // noncestr, package, partnerid, prepayid and timestamp in that order. signType is not part
        // of it.
        val signParams = java.util.TreeMap<Any?, Any?>()
        signParams["appid"] = req.appId
        signParams["noncestr"] = req.nonceStr
        signParams["package"] = req.packageValue
        signParams["partnerid"] = req.partnerId
        signParams["prepayid"] = req.prepayId
        signParams["timestamp"] = req.timeStamp
        // Signs the sorted map with UTF-8 text encoding and stores the result on the request
        // before it is sent.
        req.sign = AppUtils()!!.createSign("UTF-8", signParams)
        api.sendReq(req)
    }



    fun initTab() {
        findViewById<TextView>(R.id.goods_title).text = application.getString(R.string.confirm_order)
        findViewById<RelativeLayout>(R.id.ic_car).visibility = View.GONE
        findViewById<ImageView>(R.id.ic_ret).setOnClickListener {
            // The back arrow goes through the collector's back(1) rather than calling finish()
            // here.
            PopActivityCollector.back(1)
        }

    }


    /**
     * start() runs on every resume, including the return from the address list opened below, and
     * not only on first display.
     */
    override fun onResume() {
        super.onResume()
        mPresenter?.start()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the static reference is already non-null while the base
        // class sets up.
        instancet = this
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shop_order)
        val orderListView =
            findViewById<RecyclerView>(R.id.shop_view_order_list)
        var adapter = ShopOrderAdapter(
            R.layout.shop_order_detail,
            OrderList
        )
        adapter.setOnItemClickListener { adapter, view, position -> }
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        orderListView!!.adapter=(adapter)
        val linearLayoutManager = LinearLayoutManager(orderListView.getContext())
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        orderListView!!.layoutManager=(linearLayoutManager)
        // Only the checked payment option acts, and with neither checked the click does nothing.
        // WeChat needs its app installed before the loading dialog shows and the order is created.
        findViewById<Button>(R.id.shop_view_detail_btn_buy).setOnClickListener {
            var findViewById = findViewById<RadioButton>(R.id.wechat)
            if (findViewById.isChecked){
                if (AppUtils().isWxAppInstalled(application)){
                    AppUtils().showLoading(this)
                    mPresenter?.orderCreate()
                }else{
                    AppUtils().showToast("Wechat not install")
                }
            }
            var findViewById2 = findViewById<RadioButton>(R.id.alipay)
            if (findViewById2.isChecked){
                AppUtils().showToast("Not supported at the moment")
            }
        }

        // The whole address block, empty or filled, opens the address list.
        findViewById<MultipleStatusView>(R.id.adress_multipleStatusView).setOnClickListener {
            AppUtils().jumpAddressList(this)
        }
        initTab()
    }

    override fun onDestroy() {
        super.onDestroy()
            // Clearing the list and the static reference stops them from holding this screen's
            // data after it is gone.
            OrderList.clear()
        instancet = null
    }
}
