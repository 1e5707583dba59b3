/*
 * One page of paged results: the next page link, the current page, the page size and that page's
 * ArticleList items.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * current_page is read as a string while per_page is an Int.
 */
data class MineArticleList (
    @SerializedName("next_page_url") val next_page_url: String = "",
    @SerializedName("current_page") val current_page: String = "",
    @SerializedName("per_page") val per_page: Int = 0,
    @SerializedName("data") val data: List<ArticleList> = emptyList()
)
