package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * A page of articles (search results); a null next_page_url marks the last page.
 */
data class Article(
    @SerializedName("data")
    val data: List<ArticleList> = listOf(),
    @SerializedName("next_page_url")
    val next_page_url: String? = null
)
