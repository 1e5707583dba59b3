/*
 * Binds one chat conversation row per DataBean, showing the avatar, nickname, date, an unread
 * marker, and a preview of the message chosen by its type.
 */
package com.company.makmak.adapter

import android.os.Bundle

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.db.bean.DataBean
import com.company.makmak.util.ImageLoader

import java.text.SimpleDateFormat

class ChatListAdapter(layoutResId: Int, data: List<DataBean>, extras: Bundle? = null) : BaseQuickAdapter<DataBean, BaseViewHolder>(layoutResId, data){

    override fun convert(helper: BaseViewHolder, item: DataBean) {
        ImageLoader.loadImageView(mContext, item.user_avatarUrl, helper.getView(R.id.chat_item_header))
        helper.setText(R.id.nickname, item.user_nickname)
        val newSimpleDate = SimpleDateFormat("yyyy-MM-dd")
        // Parses time with the same year-month-day pattern and formats it again. parse reads only
        // the leading date, so any time of day after it is dropped.
        helper.setText(R.id.date, newSimpleDate.format(newSimpleDate.parse(item.time)))
        // The marker is shown first and then hidden for read items, so a recycled row never keeps
        // a stale state.
        helper.setVisible(R.id.unread, true)
        val hasRead = item.isRead
        if (hasRead) {
            helper.setVisible(R.id.unread, false)
        }

        // Emotion messages preview msg_extras, and audio and image messages show fixed labels.
        // Other types set no preview text.
        when (item.type) {
            "emotion" -> {
                helper.setText(R.id.msg, item.msg_extras)
            }
            "text" -> {
                helper.setText(R.id.msg, item.msg)
            }
            "audio" -> {
                helper.setText(R.id.msg, "語音消息")
            }
            "image" -> {
                helper.setText(R.id.msg, "圖片消息")
            }
        }
    }
}
