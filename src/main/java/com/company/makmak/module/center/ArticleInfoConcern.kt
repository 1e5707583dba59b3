package com.company.makmak.module.center

import com.google.gson.annotations.SerializedName

/**
 * The content a message is about: tb names its table ("articles" for an article), tb_id its id.
 */
data class ArticleInfoConcern(
    @SerializedName(value = "picture") val picture: String = "",
    @SerializedName(value = "tb") val tb: String = "",
    @SerializedName(value = "tb_id") val tb_id: Int = 0
)
