/*
 * Maps a JSON response envelope with Gson: a status string, a numeric code and the article payload
 * under data.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

class ArticleBean(
    @SerializedName("status") val status: String = "",
    @SerializedName("code") val code: Int = 0,
    @SerializedName("data") val data: ArticleData = ArticleData()
)
