/*
 * Holds one comment on an article as parsed by Gson: its author, an optional addressed user that
 * may be null, its like state and a nested list of replies of the same type, so a comment thread
 * forms a tree. The var fields (content, like_count, created_at, is_like, user, touser, reply) can
 * be changed in place after parsing.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class ArticleCommentData(
    @SerializedName("id") val id: String = "",
    @SerializedName("article_id") val article_id: String = "",
    @SerializedName("content") var content: String = "",
    @SerializedName("from_uid") val from_uid: String = "",
    @SerializedName("comment_count") val comment_count: Int = 0,
    @SerializedName("like_count") var like_count: Int = 0,
    @SerializedName("updated_at") val updated_at: String = "",
    @SerializedName("created_at") var created_at: String = "",
    @SerializedName("is_like") var is_like: Boolean = false,
    @SerializedName("article_comment_id") val article_comment_id: String = "",
    @SerializedName("reply_id") val reply_id: String = "",
    @SerializedName("reply_type") val reply_type: String = "",
    @SerializedName("to_uid") val to_uid: String = "",
    @SerializedName("user") var user: UserInfo = UserInfo(),
    @SerializedName("touser") var touser: UserInfo? = null,
    @SerializedName("reply") var reply: ArrayList<ArticleCommentData> = arrayListOf()
)
