package com.company.makmak.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.SpotsData
import com.company.makmak.util.ImageLoader

class SpotsContentAdapter(layoutResId: Int, data: MutableList<SpotsData>) : BaseQuickAdapter<SpotsData, BaseViewHolder>(layoutResId, data) {
    var type = 0
    override fun convert(helper: BaseViewHolder?, item: SpotsData?) {
        // The search list layout binds a picture and a title. Any other layout binds title and
        // remark when the title is non-empty, and hides both otherwise.
        if (mLayoutResId == R.layout.spots_search_list_item) {
            ImageLoader.loadImageView(mContext, item!!.picture, helper?.getView(R.id.picture))
            helper?.setText(R.id.title,item.title)
        } else if (item?.title?.isNotEmpty() == true) {
            helper?.setText(R.id.title,item!!.title)
            helper?.setText(R.id.remark,item.remark)
            // Passing true makes both views visible. Passing false would set them to GONE.
            helper?.setGone(R.id.title,true)
            helper?.setGone(R.id.remark,true)
        } else {
            helper?.setGone(R.id.title,false)
            helper?.setGone(R.id.remark,false)
        }
    }
}
