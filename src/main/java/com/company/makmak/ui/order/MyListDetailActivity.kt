/*
 * Shows one order's detail screen. Each resume shows a loading state and starts the presenter,
 * which calls back setDetail with a ShopBean whose order fills the item list, address, prices,
 * dates and a status title. showStatus maps the pay, order, delivery, receipt and refund codes to
 * a label and toggles the action buttons; later checks overwrite earlier ones, so their order
 * decides the result. Button clicks read "order_id" from the launching intent and either open
 * refund, express or evaluation screens or confirm receipt through the presenter's task. The
 * static instancet points at the live instance from onCreate until onDestroy.
 */
package com.company.makmak.ui.order

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter

import com.company.makmak.R
import com.company.makmak.adapter.MyorderDetailAdapter
import com.company.makmak.module.BaseTask
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.module.shopbean.OrderItem
import com.company.makmak.module.shopbean.OrderModel
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.net.Rcb
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.ui.shop.IShopDetailActivity
import com.company.makmak.util.AppUtils

import kotlinx.android.synthetic.main.my_order_detail.*

import java.math.BigDecimal

class MyListDetailActivity : MvpActivity<MyListDetailView, MyListDetailPresenter<MyListDetailView>>(),
    MyListDetailView {

    /**
     * The adapter built in onCreate is given this very list, so setDetail refills it in place and
     * notifies the adapter rather than replacing it.
     */
    val itemList: MutableList<OrderItem> = mutableListOf()
    companion object {
        // Assigned at the start of onCreate and reset to null in onDestroy; it holds an Activity,
        // hence the lint suppression.
        @SuppressLint("StaticFieldLeak")
        var instancet : MyListDetailActivity? = null
    }

    override fun createPresenter(): MyListDetailPresenter<MyListDetailView> {
        return MyListDetailPresenter(this)
    }

    override fun showLoading() {
        status_view.showLoading()
    }

    override fun setDetail(bean: ShopBean) {
        itemList.clear()
        // Clearing first keeps repeated loads on resume from appending the same items twice.
        val order = bean.data.order
        itemList.addAll(order.item)
        order_list_recyclerview.adapter?.notifyDataSetChanged()
        order_no.text = "訂單編號：${order.order_no}"
        // With a null area_code only the phone is shown; otherwise both are joined by a space,
        // e.g. "86" and the phone number give "86 <phone>".
        if(order.address.area_code == null){
            text_realname.text =  order.address.phone
        }else text_realname.text =  "${order.address.area_code} ${order.address.phone}"
        text_address.text = "${order.address.region.province} ${order.address.region.city} ${order.address.region.region} ${order.address.detail}"
        subtotal_of_commodities.text = "￥ ${order.total_price}"
        freight.text = "￥ ${order.express_price}"
        total_settlement.text = "￥ ${order.pay_price}"
        order_number.text = order.order_no
        creation_date.text = order.created_at
        pay_date.text = order.pay_time
        delivery_date.text = order.delivery_time
        completion_date.text = order.receipt_time
        transaction_id.text = order.transaction_id
        // Set both ways, since a reload on resume may bring a date the last load lacked.
        delivery_date_layout.visibility = if (order.delivery_time.isEmpty()) View.GONE else View.VISIBLE
        completion_date_layout.visibility = if (order.receipt_time.isEmpty()) View.GONE else View.VISIBLE
        transaction_id_layout.visibility = if (order.transaction_id.isEmpty()) View.GONE else View.VISIBLE
        // Runs last because it also sets the visibility of the action buttons and refund rows for
        // this order.
        goods_title.text = showStatus(order)

    }

    fun showStatus(item: OrderModel) : String {
        var status = ""
        // All four buttons start hidden on every call, so a reload never keeps a button the
        // previous state showed.
        apply_for_refund.visibility = View.GONE
        confirm_receipt.visibility = View.GONE
        logistics_information.visibility = View.GONE
        evaluation.visibility = View.GONE

        if (item.pay_status.values == 10) {
            status = "待付款"
        }
        // Checked after the unpaid test, so a cancelled order reads as cancelled even when
        // pay_status is 10.
        if (item.order_status.values == 20) {
            status = "已取消"
        }
        // Pay codes 20, 30 and 40 all count as paid; delivery 20 then offers logistics and receipt
        // confirmation, and receipt 20 overrides the delivery label.
        if (item.pay_status.values == 20 || item.pay_status.values == 30 || item.pay_status.values == 40) {
            apply_for_refund.visibility = View.VISIBLE
            status = "已付款"
            if (item.delivery_status.values == 10) {
                status = "待發貨"
            }
            if (item.delivery_status.values == 20) {
                status = "已發貨"
                logistics_information.visibility = View.VISIBLE
                confirm_receipt.visibility = View.VISIBLE
            }
            if(item.receipt_status.values == 20){
                status = "已收貨"
            }
        }

        // A finished order overrides every label above and drops the receipt button, since receipt
        // is already done.
        if (item.order_status.values == 30) {
            status = "已完成"
            confirm_receipt.visibility = View.GONE
            if (item.is_comment == 0) {
                // Evaluation is offered unless every item has a refund
                var refundedItems = 0
                for (orderItem in item.item) {
                    if (orderItem.refunds != null) {
                        refundedItems += 1
                    }
                }
                // An empty item list gives refundedItems == size == 0, so no evaluation is offered.
                if (refundedItems != item.item.size) {
                    status = "待評價"
                    evaluation.visibility = View.VISIBLE
                }
            }
        }

        if (item.pay_status.values == 30) {
            // Only the first refund entry decides the label; a refund_status other than 10, 20 or
            // 30 leaves the earlier label.
            if (item.refund.isNotEmpty()) {
                if (item.refund[0].refund_status.values != 10) {
                    apply_for_refund.visibility = View.VISIBLE
                }
                when(item.refund[0].refund_status.values){
                    10 -> status = "申請退款中"
                    20 -> status = "已拒絕"
                    30 -> status = "已同意"
                }
            }
        }

        // Pay code 40 is checked after the refund block, so its label wins and the refund button
        // is hidden again.
        if (item.pay_status.values == 40) {
            apply_for_refund.visibility = View.GONE
            status = "已完成"
        }

        if ((item.pay_status.values == 30 || item.pay_status.values == 40) && item.refund.isNotEmpty()) {
            if (item.refund_express == 1) {
                ref_freight.text = "￥ ${item.express_price}"
                ref_freight_layout.visibility = View.VISIBLE
            }
            // BigDecimal keeps money sums exact. Example: approved refunds of 10.50 and 5 plus a
            // rejected 20 give 15.50, because only status 30 is added.
            var refundAmount = BigDecimal.valueOf(0)
            for (refund in item.refund) {
                if (refund.refund_status.values == 30) {
                    val price = refund.price
                    refundAmount = refundAmount.add(BigDecimal(price))
                }
            }
            // A total of zero leaves the refund amount row as it is.
            if (refundAmount > BigDecimal.valueOf(0)) {
                ref_amount.text = "￥ $refundAmount"
                ref_amount_layout.visibility = View.VISIBLE
            }
        }

        return status
    }

    fun init() {
        ic_car.visibility = View.GONE
        // The back arrow hands navigation to PopActivityCollector.back with an argument of 1.
        ic_ret.setOnClickListener {
            PopActivityCollector.back(1)
        }
    }

    fun loadData() {
        mPresenter?.start()
    }
    /**
     * Reloading on every resume means changes made on screens opened from here show up when the
     * user comes back.
     */
    override fun onResume() {
        super.onResume()
        showLoading()
        loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        instancet = this
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_order_detail)
        init()
        apply_for_refund.setOnClickListener {
            // The extra is turned into text and parsed, so it must be present and numeric; a
            // missing extra becomes "null", and toInt throws NumberFormatException.
            AppUtils().jumpRefunds(this@MyListDetailActivity,"${intent.extras?.get("order_id")}".toInt())
        }

        val order_list = order_list_recyclerview
        val adapter =
            MyorderDetailAdapter(
                R.layout.shop_order_detail,
                itemList
            )
        // The position i indexes the same itemList the adapter shows, so the tapped row's item_id
        // and name go to the product screen.
        adapter.setOnItemClickListener { _, _, i ->
            val intents = Intent(order_list.context, IShopDetailActivity::class.java)
            intents.putExtra("id", itemList[i].item_id)
            intents.putExtra("goods_name", itemList[i].name)
            order_list.context.startActivity(intents)
        }
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        order_list.adapter = adapter
        order_list.layoutManager = LinearLayoutManager(order_list.context).apply { orientation = LinearLayoutManager.VERTICAL }
        logistics_information.setOnClickListener {
            AppUtils().jumpExpress(this@MyListDetailActivity,"${intent.extras?.get("order_id")}".toInt())
        }
        // Asks for confirmation first; the negative button only closes the dialog.
        confirm_receipt.setOnClickListener{
            AlertDialog.Builder(this).apply {
                setTitle(resources.getString(R.string.warm_tips))
                setMessage(resources.getString(R.string.are_you_sure_you_want_to_continue))
                setNegativeButton(resources.getString(R.string.pickerview_cancel)){
                        _,_ ->
                }
                setPositiveButton(resources.getString(R.string.pickerview_submit)){
                        _,_ ->
                    AppUtils().showLoading(this@MyListDetailActivity)
                    val task = mPresenter?.mTask
                    // On success the buttons are swapped locally without reloading, so the status
                    // title stays stale until the next resume.
                    task?.orderReceipt(object : Rcb<EmptyBean>{
                        override fun onNext(t: EmptyBean) {
                            evaluation.visibility = View.VISIBLE
                            confirm_receipt.visibility = View.GONE
                        }

                        // BaseTask toasts a server's message; a lost network is toasted here.
                        override fun onError(msg: String) {
                            if (msg == BaseTask.noNetwork) AppUtils().showToast("網絡連接失敗")
                        }

                    },"${intent.extras?.get("order_id")}".toInt())
                }
            }.create().show()
        }
        evaluation.setOnClickListener {
            AppUtils().jumpEvaluation(this@MyListDetailActivity,"${intent.extras?.get("order_id")}".toInt())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the shared list and the static reference together means nothing reaches this
        // instance or its items after destruction.
        itemList.clear()
        instancet = null
    }

    override fun setRefunds(bean: EmptyBean) {

    }
}
