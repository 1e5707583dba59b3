/*
 * Shows travel entries in one of two modes, chosen by the type field. Mode 0 shows editing rows: a
 * title, a text, or an image with an optional location label. Any other mode shows a
 * table-of-contents row, but only for titles that are not empty. The mode is read each time a row
 * binds, so changing it only affects rows bound afterwards.
 */
package com.company.makmak.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.RleaseTravelData
import java.io.File
import android.widget.ImageView

class ReleaseTravelContentAdapter(layoutResId: Int, data: List<RleaseTravelData>): BaseQuickAdapter<RleaseTravelData, BaseViewHolder>(layoutResId, data) {

    /**
     * 0 means content rows; any other value means table-of-contents rows.
     */
    private var type:Int = 0


    fun getType(): Int {
        return type
    }

    fun setType(type: Int) {
        this.type = type
    }

    override fun convert(helper: BaseViewHolder?, item: RleaseTravelData) {

        // All four views are hidden before one is shown, so a recycled row keeps nothing from its
        // previous entry.
        if (type == 0){
            helper?.setGone(R.id.top_view, false)
            helper?.setGone(R.id.text_txt_view, false)
            helper?.setGone(R.id.drag_view, false)
            helper?.setGone(R.id.travel_location_bg_view, false)

            if (item.type == "title"){
                helper?.setGone(R.id.top_view, true)
                helper?.setText(R.id.top_txt_view, item.value)
            }else if (item.type == "text"){
                helper?.setGone(R.id.text_txt_view, true)
                helper?.setText(R.id.text_txt_view, item.value)
            } else if (item.type == "image"){
                var file = File(item.value)
                helper?.setGone(R.id.drag_view, true)
                helper?.getView<ImageView>(R.id.drag_view)?.let {
                    Glide
                        .with(mContext)
                        .load(file)
                        .into(it)
                }
                // The location label is shown only when the entry carries a param, and it shows
                // that param's name. Any exception thrown in this block is ignored, so the image
                // still displays.
                try {
                    var param = item.param
                    if (param != null) {
                        helper?.setGone(R.id.travel_location_bg_view, true)
                        helper?.setText(R.id.travel_location_txt_view, param.name.toString())
                    }
                }catch (e:Exception){

                }
            }
        } else {  //创建目录列表
            // In table-of-contents mode, text and image entries, and titles whose value is empty,
            // show neither view.
            helper?.setGone(R.id.number_txt_view, false)
            helper?.setGone(R.id.title_view, false)
            if (item.type == "title" ) {
                // A title entry with a null value throws here.
                if (item.value!!.isNotEmpty()) {
                    helper?.setText(R.id.number_txt_view, item.titleIndex)
                    helper?.setText(R.id.title_view, item.value)

                    helper?.setGone(R.id.number_txt_view, true)
                    helper?.setGone(R.id.title_view, true)
                }
            }
        }
    }
}
