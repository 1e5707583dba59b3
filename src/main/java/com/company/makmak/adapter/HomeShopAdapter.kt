/*
 * Binds home product cards with a picture, the goods name, a buy price, and an optional
 * struck-through line price. Both prices are prefixed with the ￥ sign.
 */
package com.company.makmak.adapter

import android.graphics.Paint
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.Item
import com.company.makmak.util.ImageLoader

class HomeShopAdapter(layoutResId: Int, data: List<Item>) : BaseQuickAdapter<Item, BaseViewHolder>(layoutResId, data){

    override fun convert(helper: BaseViewHolder, item: Item) {
        ImageLoader.loadImageView(mContext, item.picture, helper.getView(R.id.home_shop_picture))
        helper.setText(R.id.home_shop_title, item.goods_name)
        helper.setText(R.id.buy_price_view, "￥"+item.item_price)
        // The struck-through line price is shown only when line_price is non-empty, and hidden
        // otherwise; assigning flags replaces all other paint flags with strike-through.
        if (item.line_price != ""){
            // The view is cast to a nullable TextView, so a layout without line_price_view skips
            // the styling instead of failing.
            val tv = helper.getView(R.id.line_price_view) as TextView?
            tv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tv?.visibility = View.VISIBLE
            helper.setText(R.id.line_price_view, "￥"+item.line_price)
        } else {
            (helper.getView(R.id.line_price_view) as TextView?)?.visibility = View.GONE
        }
    }
}
