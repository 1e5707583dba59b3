package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * 参考景点
 */
data class ArticleSpotsData(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("title")
    var title: String = "",
    @SerializedName("longitude")
    var longitude: String = "",
    @SerializedName("latitude")
    var latitude: String = ""
)
