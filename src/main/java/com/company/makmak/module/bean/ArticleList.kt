package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * 文章model类
 */
data class ArticleList(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("user_id")
    val user_id: Int = 0,
    @SerializedName("type")
    val type: Int = 0,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("picture")
    val picture: String = "",
    @SerializedName("updated_at")
    val updated_at: String = "",
    @SerializedName("created_at")
    val created_at: String = "",
    @SerializedName("collect_count")
    val collect_count: Int = 0,
    @SerializedName("like_count")
    val like_count: Int = 0,
    @SerializedName("isLike")
    val isLike: Boolean = false,
    @SerializedName("file")
    val file: FileList = FileList(),
    @SerializedName("user")
    val user: UserInfo = UserInfo()
)
