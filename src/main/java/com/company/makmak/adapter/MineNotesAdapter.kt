/*
 * Binds each ArticleList to a row showing its picture, title, like count and a date string built
 * by DateUtil.dateInterceptionStr from created_at.
 */
package com.company.makmak.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.ArticleList
import com.company.makmak.util.DateUtil
import com.company.makmak.util.ImageLoader

class MineNotesAdapter(layoutResId: Int, data: MutableList<ArticleList>?) : BaseQuickAdapter<ArticleList?, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: ArticleList?) {
        // Entries must be non-null, since item!! throws on a null one.
        ImageLoader.loadImageView(mContext,item!!.picture, helper?.getView(R.id.image_View))
        helper?.setText(R.id.name_txt_view,item.title)
        // toString makes setText show the number instead of taking it as a string resource id.
        helper?.setText(R.id.like_count_txt_view,item.like_count.toString())
        helper?.setText(R.id.date_txt_view,DateUtil.dateInterceptionStr(item.created_at))
    }
}
