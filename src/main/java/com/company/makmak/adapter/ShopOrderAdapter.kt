/*
 * Binds each ordered Item into one list row, showing its quantity, picture, goods name, SKU
 * attributes and SKU price.
 */
package com.company.makmak.adapter

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.Item
import com.company.makmak.util.ImageLoader

class ShopOrderAdapter(layoutResId: Int, data: MutableList<Item>?, extras: Bundle? = null) : BaseQuickAdapter<Item, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: Item) {
        helper?.setText(R.id.num,item.total_num)

        ImageLoader.loadImageView(mContext, item.picture, helper?.getView(R.id.picture))
        helper?.setText(R.id.goods_name,item.goods_name)
        helper?.setText(R.id.item_attr,item.item_sku.item_attr)
        // The price is the ￥ sign, a space, then item_price as the template prints it, so 12.5
        // shows as "￥ 12.5".
        helper?.setText(R.id.price,"￥ ${item.item_sku.item_price}")
    }
}
