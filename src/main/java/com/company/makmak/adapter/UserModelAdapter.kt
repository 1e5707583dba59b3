/*
 * Binds message rows about other users' actions, and picks what to show from the layout the
 * adapter was built with: comment or reply detail, new-follower detail, or like or collect detail.
 * Every row first gets the acting user's avatar and nickname. A layout matched by no branch shows
 * nothing more.
 */
package com.company.makmak.adapter

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.center.ArticleInfoConcern
import com.company.makmak.module.center.UserInfoConcern
import com.company.makmak.util.DateUtil
import com.company.makmak.util.ImageLoader
import com.google.gson.Gson

class UserModelAdapter(layoutResId: Int, data: MutableList<UserInfoConcern>) : BaseQuickAdapter<UserInfoConcern, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: UserInfoConcern) {

        ImageLoader.loadImageView(mContext, item.user.avatarUrl, helper.getView(R.id.chat_item_header))
        helper.setText(R.id.nickname,item.user.nickname)
        when(mLayoutResId){
            R.layout.message_comments_response_detail -> {
                //     评论和回复 / 消息详情
                //     chat_item_btn = 文章封面图

                val article = Gson().fromJson(JSON.toJSONString(item.info), ArticleInfoConcern::class.java)
                // The article is obtained by writing item.info to JSON with fastjson and parsing
                // it back with Gson, so info's field names must match ArticleInfoConcern.
                ImageLoader.loadImageView(mContext, article.picture, helper.getView(R.id.chat_item_btn))
                helper.setText(R.id.remark,DateUtil.dateInterceptionStr(item.created_at))

                // Only an orig_content exactly equal to the empty string counts as a plain
                // comment. Otherwise the row shows both texts, so "Nice" and "Thanks" give "Nice :
                // Thanks".
                if(item.orig_content == ""){
                    //评论
                    helper.setText(R.id.content,item.content)
                }else{
                    //回复
                    helper.setText(R.id.content,"${item.orig_content} : ${item.content}")
                }
            }

            R.layout.message_new_concerns_detail -> {
                //     新增关注 / 消息详情

                helper.setVisible(R.id.chat_item_btn,true)

                // The button is shown by default and hidden only for users already concerned, so
                // every bind sets its state again.
                if(item.user.concern){
                    helper.setVisible(R.id.chat_item_btn,false)
                }
                helper.setText(R.id.date, DateUtil.dateInterceptionStr(item.created_at))
            }

            R.layout.message_zanhe_collection_detail -> {
                val article = Gson().fromJson(JSON.toJSONString(item.info), ArticleInfoConcern::class.java)
                ImageLoader.loadImageView(mContext, article.picture, helper.getView(R.id.chat_item_btn))

                // A category value of 3 labels the row as a like (點贊). Any other value labels it
                // as a collection (收藏). The formatted created_at follows the label.
                if(item.category.values == 3){
                    helper.setText(R.id.remark,"點贊 ${DateUtil.dateInterceptionStr(item.created_at)}")
                }else{
                    helper.setText(R.id.remark,"收藏 ${DateUtil.dateInterceptionStr(item.created_at)}")
                }
            }
        }
    }
}
