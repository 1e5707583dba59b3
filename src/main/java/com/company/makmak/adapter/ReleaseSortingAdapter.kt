/*
 * Shows each travel entry as a square grid cell. The entry's type decides which one of three views
 * is visible, and the cell is then sized from the screen width. An entry with any other type
 * leaves all three views hidden, but its cell is still sized.
 */
package com.company.makmak.adapter

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.RleaseTravelData
import java.io.File

class ReleaseSortingAdapter(layoutResId: Int, data: List<RleaseTravelData>, model:Bundle?=null) : BaseQuickAdapter<RleaseTravelData, BaseViewHolder>(layoutResId, data) {
    /**
     * All three views are hidden first so that a recycled cell keeps no visibility from its last
     * entry. In this adapter library, passing true to setGone shows the view.
     */
    override fun convert(helper: BaseViewHolder?, item: RleaseTravelData) {
        helper?.setGone(R.id.drag_view, false)
        helper?.setGone(R.id.title_txt_view, false)
        helper?.setGone(R.id.text_view, false)
        if (item.type == "title") {
            helper?.setGone(R.id.title_txt_view, true)
            helper?.setText(R.id.title_txt_view, item.value)
        } else if (item.type == "text") {
            helper?.setGone(R.id.text_view, true)
            helper?.setText(R.id.text_view, item.value)
        } else if (item.type == "image") {
            var file = File(item.value)
            helper?.setGone(R.id.drag_view, true)
            helper?.getView<ImageView>(R.id.drag_view)?.let {
                Glide
                    .with(mContext)
                    .load(file)
                    .into(it)
            }
        }
        // The adapter's context must be an Activity, or this cast throws.
        val wm = (mContext as Activity).windowManager
        val width = wm.getDefaultDisplay().getWidth()
        // Integer division runs before the conversion to double. For example, a width of 1080
        // gives (1080 - 25) / 4 = 263 pixels.
        val imageWidth = ((width - 20 - 5) / 4).toDouble()
        // The holder must not be null here, even though the lines above allow it.
        val layoutParams = helper!!.itemView.layoutParams
        layoutParams.width = imageWidth.toInt()
        layoutParams.height = imageWidth.toInt()
        helper.itemView.layoutParams = layoutParams
    }
}
