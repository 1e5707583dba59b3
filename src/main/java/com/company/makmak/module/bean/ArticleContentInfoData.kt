package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * 详情内容
 */
data class ArticleContentInfoData(
        @SerializedName("id") val id: String="",
        @SerializedName("binding_ids") val binding_ids: String="",
        @SerializedName("file_url") val file_url: String="",
        @SerializedName("file_name") val file_name: String="",
        @SerializedName("file_width") val file_width: String="",
        @SerializedName("file_heiht") val file_heiht: String="",
        @SerializedName("created_at") val created_at: String=""
)
