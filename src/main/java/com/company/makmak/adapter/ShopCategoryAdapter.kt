/*
 * Binds shop categories for two layouts, chosen by mLayoutResId: the category detail layout also
 * loads app_picture when present, and the search-top layout highlights the selected category.
 */
package com.company.makmak.adapter

import android.os.Bundle

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.shopbean.ShopCategory
import com.company.makmak.util.ImageLoader

class ShopCategoryAdapter(layoutResId: Int, data: List<ShopCategory>, var extras: Bundle? = null) :
    BaseQuickAdapter<ShopCategory, BaseViewHolder>(layoutResId, data){
    override fun convert(helper: BaseViewHolder?, item: ShopCategory?) {
        helper?.setText(R.id.shop_category_txt,item?.title)

        if(mLayoutResId == R.layout.shop_view_category_detail){
            if (item!!.app_picture != null) ImageLoader.loadImageView(
                mContext,
                item!!.app_picture!!,
                helper?.getView(R.id.shop_category_img)
            )
        }

        // Each row is reset to black first because holders are reused; then the row whose id
        // equals the extras "id" turns colorAccent, or, when extras holds no id, the row with id
        // 0.
        if (mLayoutResId == R.layout.shop_view_search_top_category_detail) {
            helper!!.setTextColor(R.id.shop_category_txt,mContext.resources.getColor(R.color.black))
            if (extras?.get("id") != null) {
                if (extras?.get("id") == item!!.id) {
                    helper!!.setTextColor(R.id.shop_category_txt,mContext.resources.getColor(R.color.colorAccent))
                }
            } else {
                if (item!!.id == 0) {
                    helper!!.setTextColor(R.id.shop_category_txt,mContext.resources.getColor(R.color.colorAccent))
                }

            }

        }
    }

}
