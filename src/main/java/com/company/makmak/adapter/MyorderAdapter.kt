/*
 * Renders each order in a list as a card with a nested list of its goods, a price summary, the
 * order number, a status label and up to three action buttons. convert builds a
 * MyorderDetailAdapter over a copy of the order's items and wires the payment, receipt and review
 * buttons. It then calls showStatus, which hides all three buttons and shows only those the
 * order's status codes allow. Payment and receipt calls go through the mTask reached via
 * MyListActivity.instancet and its presenter. A successful payment response becomes a signed
 * WeChat PayReq, and a successful receipt updates the item's status fields in place.
 */
package com.company.makmak.adapter

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.module.shopbean.OrderItem
import com.company.makmak.module.shopbean.OrderModel
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.net.Rcb
import com.company.makmak.ui.order.MyListActivity
import com.company.makmak.util.AppUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.math.BigDecimal
import java.util.SortedMap
import java.util.TreeMap

class MyorderAdapter(layoutResId: Int, data: MutableList<OrderModel>) : BaseQuickAdapter<OrderModel, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: OrderModel) {

        // The goods are copied into a new list, so the nested adapter does not hold the order's
        // own item list.
        val localmData: ArrayList<OrderItem> = ArrayList()
        localmData.addAll(item.item)
        val mRecyclerView = helper.getView<RecyclerView>(R.id.order_detial)
        val orderAdapter = MyorderDetailAdapter(R.layout.shop_order_detail, localmData)
        // Tapping any goods row opens the detail of the whole order by its id, not a detail of
        // that row's item.
        orderAdapter.setOnItemClickListener { adapter, view, position -> AppUtils().jumpOrderDetail(mContext, item.id) }
        orderAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        // A fresh adapter and vertical layout manager are set on every bind, so a recycled card
        // never keeps the previous order's goods.
        mRecyclerView.adapter = orderAdapter
        val linearLayoutManager = LinearLayoutManager(mRecyclerView.context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView.layoutManager = linearLayoutManager

        helper.setOnClickListener(R.id.payment, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The request is made only when the WeChat app is installed, and the loading
                // indicator shows first. The !! on instancet throws if no MyListActivity instance
                // is set, and a null presenter or task skips the request.
                if (AppUtils().isWxAppInstalled(mContext)) {
                    AppUtils().showLoading(mContext)
                    MyListActivity.instancet!!.apply {
                        mPresenter?.apply {
                            mTask?.apply {
                                orderPay(object : Rcb<ShopBean> {
                                    override fun onError(msg: String) {

                                    }

                                    override fun onNext(t: ShopBean) {
                                        // The server's prepay data fills the PayReq fields, and
                                        // the request is signed and then sent through a WeChat API
                                        // object created from this context.
                                        val msgApi: IWXAPI =
                                            WXAPIFactory.createWXAPI(mContext, null)
                                        val request: PayReq = PayReq()
                                        request.partnerId = "YOUR_WECHAT_PARTNER_ID"
                                        request.prepayId = t.data.payment.prepay_id
                                        request.appId = "YOUR_WECHAT_APP_ID"
                                        request.timeStamp = t.data.payment.timeStamp
                                        request.nonceStr = t.data.payment.nonceStr
                                        request.packageValue = t.data.payment.packages
                                        request.signType = t.data.payment.signType

                                        // 參數按名稱排序後生成簽名
                                        val signParams: SortedMap<Any?, Any?> = TreeMap<Any?, Any?>()
                                        // The TreeMap orders keys ascending, so createSign gets
                                        // them as appid, noncestr, package, partnerid, prepayid,
                                        // timestamp whatever order they are put in. The sign must
                                        // be set before sendReq.
                                        signParams.put("appid", request.appId)
                                        signParams.put("noncestr", request.nonceStr)
                                        signParams.put("package", request.packageValue)
                                        signParams.put("partnerid", request.partnerId)
                                        signParams.put("prepayid", request.prepayId)
                                        signParams.put("timestamp", request.timeStamp)

                                        request.sign = AppUtils().createSign("UTF-8", signParams)

                                        msgApi.sendReq(request)
                                    }

                                }, item.id)
                            }
                        }
                    }
                }
            }

        })

        // Confirming receipt goes through a cancel/submit dialog, and only the submit button
        // starts the request.
        helper.setOnClickListener(R.id.btnReceiving, object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = AlertDialog.Builder(mContext)
                dialog.setTitle(mContext.resources.getString(R.string.warm_tips))
                dialog.setMessage(mContext.resources.getString(R.string.are_you_sure_you_want_to_continue))
                dialog.setNegativeButton(
                    mContext.resources.getString(R.string.pickerview_cancel),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {

                        }
                    })
                dialog.setPositiveButton(
                    mContext.resources.getString(R.string.pickerview_submit),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            AppUtils().showLoading(mContext)

                            MyListActivity.instancet!!.apply {
                                mPresenter?.apply {
                                    mTask?.apply {
                                        orderReceipt(object : Rcb<EmptyBean> {
                                            override fun onError(msg: String) {

                                            }

                                            override fun onNext(t: EmptyBean) {
                                                // On success the order is marked locally with
                                                // order_status 30 and receipt_status 20, the review
                                                // button is shown and the receipt button hidden. The
                                                // status text keeps its old value until the row is
                                                // bound again, when showStatus reads the new codes.
                                                item.order_status.values = 30
                                                item.receipt_status.values = 20
                                                helper.setGone(R.id.submit, true)
                                                helper.setGone(R.id.btnReceiving, false)
                                            }

                                        }, item.id)
                                    }
                                }
                            }
                        }
                    })
                dialog.create().show()
            }

        })

        helper.setOnClickListener(R.id.submit, object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils().jumpEvaluation(mContext, item.id)
            }

        })

        // The goods total and shipping are shown as they are, while the paid total is first passed
        // through BigDecimal.
        var payPriceForGoods = item.total_price
        var payPriceForExpress = item.express_price
        var payPriceForTotal = item.pay_price

        helper.setText(
            R.id.whole_price,
            "價格:" + "￥" + payPriceForGoods + ", " + "運費:￥" + payPriceForExpress + ", 總價: ￥" + BigDecimal(
                payPriceForTotal
            )
        )

        helper.setText(R.id.date, "訂單編號：" + item.order_no)

        // The status is computed last because showStatus also decides which buttons are visible.
        helper.setText(
            R.id.status,
            "• " + showStatus(item, helper)
        )

    }

    /**
     * Checks run in order and each later match overwrites the text, so the last match wins.
     * Buttons are hidden first because a recycled holder may still show another order's buttons.
     * Example: pay 20, delivery 20, receipt 20, order 30, is_comment 0, and two items, one with a
     * refunds value. The text passes 已發貨 (receipt button shown) and 已收貨. Then order 30 hides the
     * receipt button, and the count of 1 differs from 2, so the review button shows and the result
     * is 待評價.
     */
    fun showStatus(item: OrderModel, helper: BaseViewHolder): String {
        var orderStatus = ""

        helper.setGone(R.id.submit, false)
        helper.setGone(R.id.btnReceiving, false)
        helper.setGone(R.id.payment, false)

        // pay_status 10 is the only case that shows the payment button.
        if (item.pay_status.values == 10) {
            orderStatus = "待付款"
            helper.setGone(R.id.payment, true)
        }

        // This is checked before the payment branches, so any later match replaces the cancelled
        // text.
        if (item.order_status.values == 20) {
            orderStatus = "已取消"
        }

        if (item.pay_status.values == 20) {
            // In a paid order, delivery_status 10 gives awaiting shipment and any other value
            // gives paid. Delivery 20 then overrides with shipped and shows the receipt button,
            // and receipt_status 20 overrides both.
            if (item.delivery_status.values == 10) {
                orderStatus = "待發貨"
            } else {
                orderStatus = "已付款"
            }
            if (item.delivery_status.values == 20) {
                helper.setGone(R.id.btnReceiving, true)
                orderStatus = "已發貨"
            }
            if (item.receipt_status.values == 20) {
                orderStatus = "已收貨"
            }
        }

        // With is_comment 0, the review button shows only while at least one item has a null
        // refunds value. If every item has a refund, or the order is already commented, the text
        // is completed.
        if (item.order_status.values == 30) {
            helper.setGone(R.id.btnReceiving, false)
            if (item.is_comment == 0) {
                var count: Int = 0
                for (items in item.item) {
                    if (items.refunds != null) {
                        count += 1
                    }
                }
                if (count != item.item.size) {
                    helper.setGone(R.id.submit, true)
                    orderStatus = "待評價"
                } else {
                    orderStatus = "已完成"
                }
            } else {
                orderStatus = "已完成"
            }
        }

        // Only the first refund entry is read. An empty list or a refund_status other than 10, 20
        // or 30 keeps the text from earlier checks.
        if (item.pay_status.values == 30) {
            if (!item.refund.isEmpty()) {
                val refund = item.refund.get(0)
                when (refund.refund_status.values) {
                    10 -> {
                        orderStatus = "申請退款中"
                    }
                    20 -> {
                        orderStatus = "已拒絕"
                    }
                    30 -> {
                        orderStatus = "已同意"
                    }
                }
            }
        }

        // As the last check, pay_status 40 always ends as completed, whatever the earlier checks
        // set.
        if (item.pay_status.values == 40) {
            orderStatus = "已完成"
        }

        return orderStatus
    }


}
