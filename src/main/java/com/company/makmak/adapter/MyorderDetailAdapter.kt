/*
 * Binds one goods line of an order: the picture through ImageLoader, the name, optional attribute
 * text, a refund badge, the quantity and the paid price. MyorderAdapter creates one for each order
 * card's nested list.
 */
package com.company.makmak.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.shopbean.OrderItem
import com.company.makmak.util.ImageLoader

class MyorderDetailAdapter(layoutResId: Int, data: MutableList<OrderItem>) : BaseQuickAdapter<OrderItem, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: OrderItem) {

        ImageLoader.loadImageView(mContext, item.picture, helper.getView<ImageView>(R.id.picture))
        helper.setText(R.id.goods_name, item.name)
        // An empty attribute string hides the attribute view rather than showing blank text.
        if (item.item_attr.length > 0){
            helper.setText(R.id.item_attr, item.item_attr)
        } else {
            helper.setGone(R.id.item_attr, false)
        }
        // Refund codes 10, 20 and 30 show the badge with apply-for-refund, agreed and rejected
        // text. Null or any other code leaves the badge as it is.
        if (item.refunds != null) {
            when (item.refunds) {
                10 -> {
                    helper.setGone(R.id.refunds_status, true)
                    helper.setText(R.id.refunds_status, mContext.getString(R.string.apply_for_refund))
                }
                20 -> {
                    helper.setGone(R.id.refunds_status, true)
                    helper.setText(R.id.refunds_status, mContext.getString(R.string.agreed))
                }
                30 -> {
                    helper.setGone(R.id.refunds_status, true)
                    helper.setText(R.id.refunds_status, mContext.getString(R.string.rejected))
                }
            }
        }

        helper.setText(R.id.num, item.total_num.toString())
        helper.setText(R.id.price, "￥" + item.total_pay_price)
    }
}
