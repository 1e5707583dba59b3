/*
 * Binds user rows with an avatar, a nickname and a line of fan and followed counts. The row button
 * appears only for concerned users while someone is logged in.
 */
package com.company.makmak.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.UserInfo
import com.company.makmak.util.AppUtils
import com.company.makmak.util.ImageLoader

class UserInfoModelAdapter(layoutResId: Int, data: MutableList<UserInfo>) : BaseQuickAdapter<UserInfo, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: UserInfo) {
        ImageLoader.loadImageView(mContext, item.avatarUrl, helper.getView(R.id.chat_item_header))
        helper.setText(R.id.nickname,item.nickname)
        helper.setText(R.id.date,"${mContext.getString(R.string.mine_fans_text)} : ${item.fans}  ${mContext.getString(R.string.mine_concerns_text)} : ${item.concerns}")

        // The button is hidden first, so a recycled row never keeps the button state of an earlier
        // item.
        helper.setVisible(R.id.chat_item_btn,false)

        if(item.concern){
            // The button shows only when item.concern is true and AppUtils().getUserInfo() is
            // non-null.
            if(AppUtils().getUserInfo() != null){
                helper.setVisible(R.id.chat_item_btn,true)
            }
        }
    }
}
