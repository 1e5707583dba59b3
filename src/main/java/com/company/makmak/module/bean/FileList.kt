package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * @Description: 文件bean
 */
data class FileList(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("file_url")
    var file_url: String = "",
    @SerializedName("file_name")
    val file_name: String = "",
    @SerializedName("file_width")
    val file_width: Int = 0,
    @SerializedName("file_heiht")
    val file_heiht: Int = 0
)
