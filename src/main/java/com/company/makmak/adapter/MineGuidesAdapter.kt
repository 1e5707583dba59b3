/*
 * Binds each GuideData to a row, putting the picture into image_View, the title into name_txt_view
 * and the guide count into spots_txt_view.
 */
package com.company.makmak.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.GuideData
import com.company.makmak.util.ImageLoader

class MineGuidesAdapter(layoutResId: Int, data: MutableList<GuideData>?): BaseQuickAdapter<GuideData?, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: GuideData?) {
        // Entries must be non-null, since item!! throws on a null one.
        ImageLoader.loadImageView(mContext,item!!.picture, helper?.getView(R.id.image_View))
        // A guide_count of 3 shows as "3spots", with no space.
        helper?.setText(R.id.spots_txt_view,item.guide_count.toString() + "spots")
        helper?.setText(R.id.name_txt_view,item.title)
    }
}
