/*
 * Shows emoji images, loading each item's url into the et_emoji view of the fixed chat_emoji
 * layout.
 */
package com.company.makmak.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.chat.EmojiBean
import com.company.makmak.util.ImageLoader

class EmojiAdapter(data: List<EmojiBean>, index: Int, pageSize: Int) : BaseQuickAdapter<EmojiBean, BaseViewHolder>(R.layout.chat_emoji, data) {

    override fun convert(helper: BaseViewHolder, item: EmojiBean) {
        ImageLoader.loadImageView(mContext, item.url, helper.getView(R.id.et_emoji))
    }

}
