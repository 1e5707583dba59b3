package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * 商品评价; absent keys keep these defaults. is_picture 1 means image holds pictures.
 */
data class CommentData(
    @SerializedName("user")
    val user: UserInfo = UserInfo(),
    @SerializedName("updated_at")
    val updated_at: String = "",
    @SerializedName("content")
    val content: String = "",
    @SerializedName("score")
    val score: EvaluateScore = EvaluateScore(),
    @SerializedName("is_picture")
    val is_picture: Int = 0,
    @SerializedName("image")
    val image: List<ItemImage> = listOf()
)
