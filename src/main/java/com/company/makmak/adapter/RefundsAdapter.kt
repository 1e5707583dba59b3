package com.company.makmak.adapter

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.shopbean.OrderItem
import com.company.makmak.util.ImageLoader

class RefundsAdapter(layoutResId: Int, data: MutableList<OrderItem>, extras: Bundle? = null) : BaseQuickAdapter<OrderItem, BaseViewHolder>(layoutResId, data) {

    /**
     * Tags (item ids) of the checked items. They are kept here and not in the checkboxes, because
     * a row's views are reused for other items while the list scrolls.
     */
    val checkedTags = mutableSetOf<String>()

    override fun convert(helper: BaseViewHolder, item: OrderItem) {
        ImageLoader.loadImageView(mContext, item.picture, helper.getView<ImageView>(R.id.iv_item_shopcart_cloth_pic))

        val cb = helper.getView<CheckBox>(R.id.tv_item_shopcart_clothselect)

        // 如果是不可以更改的則不顯示選擇框
        if (item.refunds == 20){
            cb.visibility = View.INVISIBLE
            cb.isEnabled = false
        } else {
            cb.visibility = View.VISIBLE
            cb.isEnabled = true
        }

        // The tag is set first, so a listener left from the row's last item already books the
        // check below to this item.
        cb.tag = item.id.toString()
        cb.isChecked = checkedTags.contains(cb.tag)
        cb.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) checkedTags.add(button.tag.toString()) else checkedTags.remove(button.tag.toString())
        }

        helper.setGone(R.id.iv_item_shopcart_cloth_minus, false)
        helper.setGone(R.id.iv_item_shopcart_cloth_add, false)

        helper.setText(R.id.num, item.total_num.toString())
        helper.setText(R.id.price, "￥ " + item.total_price)
        helper.setText(R.id.tv_item_shopcart_clothname, item.name)

        if (item.item_attr.length == 0){
            helper.setGone(R.id.item_attr, false)
        } else {
            helper.setGone(R.id.item_attr, true)
            helper.setText(R.id.item_attr, item.item_attr)
        }
    }
}
