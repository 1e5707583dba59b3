package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * 首页行程; absent keys keep these defaults.
 */
data class Trip(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("picture")
    val picture: String = ""
)
