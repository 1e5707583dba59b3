/*
 * Shows picked image files as square tiles. A File named "add" is a placeholder tile with the
 * add-image icon and no delete button. Other files load through Glide and get a delete button.
 * Deleting removes the file from the adapter's data, appends the placeholder if none is left, and
 * redraws the whole list.
 */
package com.company.makmak.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import java.io.File

class ReleaseNotesImgAdapter(layoutResId: Int, data: MutableList<File>, extras: Bundle? = null) : BaseQuickAdapter<File, BaseViewHolder>(layoutResId, data) {

    // 图片列表
    @SuppressLint("WrongViewCast")
    override fun convert(helper: BaseViewHolder?, file: File) {

        if (file.name == "add") {
            helper?.getView<ImageView>(R.id.image)?.setImageResource(R.mipmap.ic_addimage)
            helper?.getView<ImageView>(R.id.image)?.scaleType = ImageView.ScaleType.CENTER_INSIDE
            helper?.setGone(R.id.del_image, false)
        } else {
            helper?.getView<ImageView>(R.id.image)?.apply {
                Glide.with(mContext).load(file).into(this)
            }
            helper?.getView<ImageView>(R.id.image)?.scaleType = ImageView.ScaleType.CENTER_CROP
            helper?.setGone(R.id.del_image, true)
        }

        // 點擊刪除圖片
        helper?.getView<ImageView>(R.id.del_image)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // layoutPosition is read at click time, so the tile's current position is removed
                // even after earlier deletions have shifted it.
                mData.removeAt(helper.layoutPosition)
                if (mData.none { it.name == "add" }) mData.add(File("add"))
                notifyDataSetChanged()
            }
        })

        // mContext must be an Activity, or the cast throws. Each side is a quarter of the screen
        // width less 120 px: a 1080 px display gives (1080 - 70 - 50) / 4 = 240 px.
        val windowManager = (mContext as Activity).windowManager
        val display = windowManager.defaultDisplay
        // 為圖片寬度設定成螢幕的1/4
        val imagewidth = (display.width - 70 - 50) / 4.0
        val layoutParams=helper.itemView.layoutParams
        layoutParams.width=imagewidth.toInt()
        layoutParams.height=imagewidth.toInt()
        helper.itemView.setLayoutParams(layoutParams)
    }
}
