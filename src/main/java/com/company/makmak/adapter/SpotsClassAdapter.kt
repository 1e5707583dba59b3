/*
 * Binds SpotsData rows as a picture plus a title. The public type field decides which view id
 * receives the title.
 */
package com.company.makmak.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.SpotsData
import com.company.makmak.util.ImageLoader

class SpotsClassAdapter(layoutResId: Int, data: MutableList<SpotsData>) : BaseQuickAdapter<SpotsData, BaseViewHolder>(layoutResId, data) {
    /**
     * The owner sets this before rows bind. 0 puts the title in R.id.text and 1 puts it in
     * R.id.title. Any other value leaves the row's views untouched.
     */
    var type = 0
    override fun convert(helper: BaseViewHolder?, item: SpotsData?) {
        if (type == 0) {
            ImageLoader.loadImageView(mContext, item!!.picture, helper?.getView(R.id.image))
            helper?.setText(R.id.text,item.title)
        } else if (type == 1) {
            ImageLoader.loadImageView(mContext, item!!.picture, helper?.getView(R.id.image))
            helper?.setText(R.id.title,item.title)
        }
    }
}
