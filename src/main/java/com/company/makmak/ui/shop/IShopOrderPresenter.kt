/*
 * Loads the order preview for the order screen and later places the order, choosing the request by
 * the "type" entry of the intent's "hasMap" extra: 1 for a single item bought now, 2 for cart
 * entries. start() clears the activity's OrderList, shows loading, then hands the ShopBean to
 * setOrderBuyNow and reveals the content, or sets up a retry on error. orderCreate() reads the
 * same map plus the remark text and address id and passes the reply to setPaymentParam. Both reach
 * the screen through IShopOrderActivity.instancet, not through mView.
 */
package com.company.makmak.ui.shop

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.company.makmak.R
import com.company.makmak.module.ShopTask
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView

class IShopOrderPresenter<V : MvpView>(view: IShopOrderView) : MvpBasePresenter<V>() {
    var mView: IShopOrderView? = view
    /**
     * Created on first use and shared by every request this presenter sends.
     */
    val mTask: ShopTask by lazy { ShopTask() }
    var item_id = 0
    override fun start() {
        // start() needs the order activity to be set already; the !! throws otherwise, and a retry
        // runs this line again.
        val activity = IShopOrderActivity.instancet!!
        activity.OrderList.clear()
        val status_view = activity.findViewById<MultipleStatusView>(R.id.status_view)
        status_view.showLoading()

        // The intent must carry a HashMap under "hasMap", since casting null to a non-null HashMap
        // fails. Type 1 reads item_id, sku and num from it; type 2 reads cart_ids.
        val map = activity.intent.extras?.getSerializable("hasMap") as HashMap<*, *>
        // toString() lets both 1 and "1" match. Any other type loads nothing, and the loading view
        // stays up. A reply that comes after the screen is gone is dropped.
        if (map["type"].toString() == "1") {
            /**
             * 立即购买
             */
            mTask.getOrderBuynow(object : Rcb<ShopBean> {
                override fun onNext(t: ShopBean) {
                    val activity = IShopOrderActivity.instancet ?: return
                    mView!!.setOrderBuyNow(t)
                    val status_view = activity.findViewById<MultipleStatusView>(R.id.status_view)
                    // The content and the bottom bar are shown only after a preview arrives.
                    status_view.showContent()
                    val bottom_view = activity.findViewById<LinearLayout>(R.id.bottom_view)
                    bottom_view.visibility = View.VISIBLE
                }

                override fun onError(msg: String) {
                    // Every error gets a retry.
                    val activity = IShopOrderActivity.instancet ?: return
                    val status_view = activity.findViewById<MultipleStatusView>(R.id.status_view)
                    status_view.setOnRetryClickListener {
                        status_view.showLoading()
                        // The retry runs start() again, which clears OrderList and reads the
                        // map again.
                        start()
                    }
                    status_view.showNoNetwork()
                }
            }, "${map["item_id"]}_${map["sku"]}", "", activity.address_id, map["num"].toString().toInt())
        } else if (map["type"].toString() == "2") {
            //购物车
            mTask.getOrderCar( object : Rcb<ShopBean> {
                // The cart preview also goes to setOrderBuyNow and shows the same views as the
                // buy-now path.
                override fun onNext(t: ShopBean) {
                    val activity = IShopOrderActivity.instancet ?: return
                    mView!!.setOrderBuyNow(t)
                    val status_view = activity.findViewById<MultipleStatusView>(R.id.status_view)
                    status_view.showContent()
                    val bottom_view = activity.findViewById<LinearLayout>(R.id.bottom_view)
                    bottom_view.visibility = View.VISIBLE
                }

                // Errors get the same retry as the buy-now preview.
                override fun onError(msg: String) {
                    val activity = IShopOrderActivity.instancet ?: return
                    val status_view = activity.findViewById<MultipleStatusView>(R.id.status_view)
                    status_view.setOnRetryClickListener {
                        status_view.showLoading()
                        start()
                    }
                    status_view.showNoNetwork()
                }
            },  map["cart_ids"].toString(), "",activity.address_id)

        }
    }

    /* *
    * 下单并获取支付参数
    * */
    fun orderCreate() {
        // Reads the same intent map as start(), so the type chosen here matches the preview that
        // was shown.
        val activity = IShopOrderActivity.instancet!!
        val map = activity.intent.extras?.getSerializable("hasMap") as HashMap<*, *>
        if (map["type"].toString() == "1") {

            // The goods key joins item_id and sku with an underscore, so item 12 with sku 3 gives
            // "12_3". num must parse as an Int, or toInt() throws NumberFormatException. The
            // remark is the typed text, where the preview sent an empty string.
            mTask.postOrderBuynow(object : Rcb<ShopBean> {
                override fun onNext(t: ShopBean) {
                    mView!!.setPaymentParam(t)
                }

                override fun onError(msg: String) {

                }
            }, "${map["item_id"]}_${map["sku"]}", activity.findViewById<EditText>(R.id.remark_text).text.toString(), activity.address_id, map["num"].toString().toInt())
        } else if (map["type"].toString() == "2") {

            // The cart order is sent as a map of strings, so address_id is turned to text: an id
            // of 7 goes out as "7".
            mTask.postOrderCar(object : Rcb<ShopBean> {
                override fun onNext(t: ShopBean) {
                    mView!!.setPaymentParam(t)
                }

                override fun onError(msg: String) {

                }
            }, mapOf("cart_ids" to map["cart_ids"].toString(),"address_id" to activity.address_id.toString(),"remark" to activity.findViewById<EditText>(R.id.remark_text).text.toString()))
        }
    }
}
