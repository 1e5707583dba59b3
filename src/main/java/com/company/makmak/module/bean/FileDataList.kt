/*
 * One file record parsed by Gson, with its URL, name, dimensions, creation time and id.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * Missing keys give empty strings and zeros, including width and height as 0.0.
 */
data class FileDataList(
    @SerializedName("file_url") val file_url: String = "",
    @SerializedName("file_name") val file_name: String = "",
    @SerializedName("file_width") val file_width: Double = 0.0,
    @SerializedName("file_heiht") val file_heiht: Double = 0.0,
    @SerializedName("created_at") val created_at: String = "",
    @SerializedName("id") val id: Int = 0
)
