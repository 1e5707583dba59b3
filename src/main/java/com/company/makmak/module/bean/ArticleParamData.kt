package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the JSON keys "latitude", "name" and "longitude", not these property names.
 */
data class ArticleParamData(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("latitude")
    val binding_ids: String = "",
    @SerializedName("name")
    val file_url: String = "",
    @SerializedName("longitude")
    val file_name: String = ""
)
