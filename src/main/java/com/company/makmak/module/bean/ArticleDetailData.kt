/*
 * Holds one JSON shape that Gson fills through the @SerializedName keys. The same class carries an
 * article's detail fields, a page of comments in data with next_page_url, and a single comment
 * entry through article_id, content, from_uid, is_like and reply. Every constructor parameter has
 * a default, so Kotlin generates a no-argument constructor. Gson can then build the object and
 * leave missing keys at those defaults, such as empty strings, zero, false, empty lists or empty
 * nested objects.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * Only like_count and is_like are var, so they can change after parsing. All other fields stay
 * fixed. A changed copy of them needs copy().
 */
data class ArticleDetailData(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("user_id") val user_id: Int = 0,
    @SerializedName("next_page_url") val next_page_url: String? = null,
    @SerializedName("picture") val picture: String = "",
    @SerializedName("type") val type: Int = 0,
    @SerializedName("introduction") val introduction: String = "",
    @SerializedName("travel_guide_id") val travel_guide_id: String = "",
    @SerializedName("travel_guide_ids") val travel_guide_ids: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("draft") val draft: String = "",
    @SerializedName("like_count") var like_count: Int = 0,
    @SerializedName("click_count") val click_count: String = "",
    @SerializedName("collect_count") val collect_count: String = "",
    @SerializedName("comment_count") val comment_count: String = "",
    @SerializedName("state") val state: String = "",
    @SerializedName("auditing") val auditing: String = "",
    @SerializedName("upload_files_id") val upload_files_id: String = "",
    @SerializedName("created_at") val created_at: String = "",
    @SerializedName("updated_at") val updated_at: String = "",
    @SerializedName("tag") val tag: String = "",
    @SerializedName("is_collect") val is_collect: Boolean = false,
    @SerializedName("spots") val spots: ArticleSpotsData = ArticleSpotsData(),
    @SerializedName("user") val user: UserInfo = UserInfo(),
    @SerializedName("info") val info: ArticleInfoData = ArticleInfoData(),
    @SerializedName("comment") val comment: List<ArticleCommentData> = listOf(),
    /////////////////////条目、评论列表
    @SerializedName("image") val image: List<ItemImage> = listOf(),
    /////////////////////分页
    @SerializedName("data") val data: List<ArticleCommentData> = listOf(),
    //条目
    @SerializedName("article_id") val article_id: Int = 0,
    @SerializedName("content") val content: String = "",
    @SerializedName("from_uid") val from_uid: String = "",
    @SerializedName("is_like") var is_like: Boolean = false,
    @SerializedName("reply") val reply: ArticleReplyData = ArticleReplyData(),
)
