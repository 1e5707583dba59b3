/*
 * Binds each hot-article card: cover picture, author avatar, title, author nickname and formatted
 * creation time.
 */
package com.company.makmak.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.ArticleList
import com.company.makmak.util.DateUtil
import com.company.makmak.util.ImageLoader

/**
 * 熱門文章adapter
 */
class ArticleHotAdapter (layoutResId : Int,data: MutableList<ArticleList>?) : BaseQuickAdapter<ArticleList, BaseViewHolder>(layoutResId,data){
    override fun convert(helper: BaseViewHolder?, item: ArticleList?) {
        // The item is asserted non-null, so a null entry in the data throws here.
        ImageLoader.loadImageView(mContext,item!!.picture, helper?.getView<ImageView>(R.id.imgView))
        ImageLoader.loadImageView(mContext,item.user.avatarUrl, helper?.getView<ImageView>(R.id.userImgView))
        helper?.setText(R.id.title_txt,item.title)
        helper?.setText(R.id.user_name_txt,item.user.nickname)
        // A null created_at or any formatting exception is swallowed, leaving relased_time with
        // whatever text it held before.
        try {
            helper?.setText(R.id.relased_time,DateUtil.dateInterceptionStr(item.created_at!!))
        }catch (e:Exception){}
    }
}
