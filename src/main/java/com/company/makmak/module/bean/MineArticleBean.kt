/*
 * Top-level response wrapper holding a status string, a numeric code and a data body, each
 * defaulting when its key is absent.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

class MineArticleBean (
    @SerializedName("status") val status: String = "",
    @SerializedName("code") val code: Int = 0,
    @SerializedName("data") val data: MineArticleData = MineArticleData()
)
