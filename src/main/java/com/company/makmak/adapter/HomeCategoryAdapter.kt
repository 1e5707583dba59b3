/*
 * Binds home category tiles, each with a title and a picture loaded through ImageLoader.
 */
package com.company.makmak.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.Category
import com.company.makmak.util.ImageLoader

class HomeCategoryAdapter(layoutResId: Int, data: List<Category>) : BaseQuickAdapter<Category, BaseViewHolder>(layoutResId, data){
    override fun convert(helper: BaseViewHolder?, item: Category?) {
        if (helper != null) {
            helper.setText(R.id.home_category_txt, item?.title)
        }
        // item must be non-null, or !! throws. A null picture skips the image load and leaves the
        // view as it was.
        item!!.picture?.let {
            ImageLoader.loadImageView(
                mContext,
                it, helper?.getView(R.id.home_category_img)
            )
        }
    }
}
