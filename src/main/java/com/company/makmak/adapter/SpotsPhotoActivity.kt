/*
 * Shows FileList images in square grid cells. Glide loads each file_url into the photo view, and
 * the row is resized from the screen width so that four cells share it.
 */
package com.company.makmak.adapter

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.FileList

class SpotsPhotoActivity(layoutResId: Int, data: ArrayList<FileList>) : BaseQuickAdapter<FileList, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, data: FileList) {
        helper?.getView<ImageView>(R.id.photo_view)?.let {
            Glide.with(mContext)
                    .load(data.file_url)
                    .into(it)
        }
        // The adapter's context must be an Activity, because any other context type throws
        // ClassCastException here.
        var windowManager = (mContext as Activity).windowManager
        val display = windowManager.defaultDisplay // 为获取屏幕宽、高
        // A 1080-pixel-wide display gives (1080-25)/4.0 = 263.75, which is truncated to 263 pixels
        // for both width and height.
        val itemWidth = (display.width-25)/4.0
        // 设置为屏幕宽度约四分之一的正方形显示
        val layoutParams = helper!!.itemView.layoutParams
        layoutParams.width = itemWidth.toInt()
        layoutParams.height = layoutParams.width
        helper!!.itemView.layoutParams = layoutParams
    }
}
