package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * 文章评论回复model类
 */
data class ArticleReplyData(
    @SerializedName("data")
    val data: List<ArticleCommentData> = listOf()
)
