/*
 * Binds product comments: nickname, avatar, date, text and up to three picture thumbnails in a
 * row. The date is cut to its day when it parses, an empty comment falls back to its score text,
 * and the thumbnails are rebuilt as new ImageViews on every bind.
 */
package com.company.makmak.adapter

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.CommentData
import com.company.makmak.util.AppUtils
import com.company.makmak.util.DensityUtil
import com.company.makmak.util.ImageLoader

import java.text.ParseException
import java.text.SimpleDateFormat

class ShopCommentAdapter(layoutResId: Int, data: List<CommentData>, extras: Bundle? = null) :
    BaseQuickAdapter<CommentData, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, commentBean: CommentData) {
        helper.setText(R.id.nickname, commentBean.user.nickname)
        ImageLoader.loadImageView(
            mContext,
            commentBean.user.avatarUrl,
            helper.getView<ImageView>(R.id.avatarUrl)
        )

        // A value that begins with a yyyy-MM-dd date, even if a time follows, is shortened to that
        // date; one that does not parse is shown unchanged.
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val date = sdf.parse(commentBean.updated_at)
            helper.setText(R.id.updated_at, sdf.format(date))
        } catch (e: ParseException) {
            helper.setText(R.id.updated_at, commentBean.updated_at)
        }

        // Only exactly empty content falls back to the score text; whitespace is shown as it is.
        if (commentBean.content == "") {
            helper.setText(R.id.content, commentBean.score.text)
        } else {
            helper.setText(R.id.content, commentBean.content)
        }
        // Clears the container first so a recycled holder does not keep earlier images, also for a
        // comment without any.
        helper.getView<LinearLayout>(R.id.view_container).removeAllViews()
        // Pictures appear only when is_picture is 1 and the list is not empty; the loop counts
        // every image but adds views for the first three.
        if (commentBean.is_picture == 1) {
            if (commentBean.image.size > 0) {
                var container = helper.getView<LinearLayout>(R.id.view_container)
                container.measure(0, 0)
                var index: Int = 0
                for (img in commentBean.image) {
                    if (index < 3) {
                        val imageView = ImageView(mContext)
                        ImageLoader.loadImageView(
                            mContext,
                            img.file.file_url,
                            imageView
                        )
                        // Each thumbnail is a third of the screen width less 60 pixels: a width of
                        // 1080 gives 1080 / 3 - 60 = 300, with the height following the image.
                        val imageWidth: Int =
                            AppUtils().getScreenWidth(mContext) / 3 - 60    //获取屏幕宽度后平分屏幕宽度,这个指图片实际宽度
                        var lp: LinearLayout.LayoutParams =
                            LinearLayout.LayoutParams(imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

                        // With exactly three images the middle one gets 5 dip on each side; with
                        // exactly two, the second gets 5 dip on its left; any other count adds no
                        // margin.
                        if (index == 1 && commentBean.image.size == 3) {
                            lp.setMargins(
                                DensityUtil.dip2px(5.toFloat()),
                                0,
                                DensityUtil.dip2px(5.toFloat()),
                                0
                            )
                        } else if (index == 1 && commentBean.image.size == 2) {
                            lp.setMargins(DensityUtil.dip2px(5.toFloat()), 0, 0, 0)
                        }


                        imageView.layoutParams = lp
                        container.addView(imageView)
                    }
                    index++
                }

            }

        }


    }

}
