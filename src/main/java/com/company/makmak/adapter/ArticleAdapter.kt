/*
 * Binds each ArticleList item to a row built from the adapter's layout: cover picture, title,
 * author avatar and nickname, with the author block shown or hidden by user id. Only for the
 * home_view_article_detail layout does it also resize the picture and its background. They then
 * span half the screen width and keep the file's width-to-height ratio.
 */
package com.company.makmak.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.ArticleList
import com.company.makmak.util.AppUtils
import com.company.makmak.util.ImageLoader

/**
 * 文章頁面列表adapter
 */
class ArticleAdapter(layoutResId : Int,data: MutableList<ArticleList>?) : BaseQuickAdapter<ArticleList, BaseViewHolder>(layoutResId,data){


    override fun convert(helper: BaseViewHolder,item: ArticleList) {
        ImageLoader.loadImageView(mContext,item.picture,helper.getView(R.id.home_article_picture))
        helper.setText(R.id.home_article_txt,item.title)
        ImageLoader.loadImageView(mContext,item.user.avatarUrl,helper.getView(R.id.avatarUrl))
        helper.setText(R.id.nickname,item.user.nickname)
        // A user id of 0 hides the author block; any other shows it.
        if(item.user.id == 0){
            helper.setVisible(R.id.user_info,false)
        }else{
            helper.setVisible(R.id.user_info,true)
        }

        //判斷取得的值是屬哪個頁面
        when(mLayoutResId){
            R.layout.home_view_article_detail ->{
                val screenWidth = AppUtils().getScreenWidth(mContext) /  2
                val pictureView = helper.getView<ImageView>(R.id.home_article_picture)
                val bg = helper.getView<ImageView>(R.id.bg)
                val pictureParams = pictureView.layoutParams
                // Example: a screen 1080 px wide gives 540, and an 800 by 600 file gives a ratio
                // of about 1.333, so the height becomes 405 px.
                val proportion =   item.file.file_width.toDouble()/item.file.file_heiht.toDouble()
                pictureParams.height = (screenWidth/proportion).toInt()
                pictureParams.width = screenWidth
                pictureView.layoutParams = pictureParams
                // The background gets the same params object, so it always takes the picture's
                // computed size.
                bg.layoutParams = pictureParams
            }
        }


    }


}
