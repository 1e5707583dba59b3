package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName
import com.google.gson.internal.LinkedTreeMap

/**
 * 文章详细信息model类
 */
data class ArticleInfoData(
    @SerializedName("content")
    var content: Any? = null,
    @SerializedName("departure_date")
    val departure_date: String = "",
    @SerializedName("travel_days")
    val travel_days: String = "",
    @SerializedName("per_capita")
    val per_capita: String = "",
    @SerializedName("contentList")
    var contentList: List<LinkedTreeMap<*,*>> = listOf(),
    @SerializedName("contentStr")
    var contentStr: String = ""
)
