package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * The place a content item of an article carries under "param", as RleaseParamData saves it.
 */
data class ArticleParamData(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("latitude")
    val latitude: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("longitude")
    val longitude: String = ""
)
