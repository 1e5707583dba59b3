/*
 * Gson-mapped upload response holding status, code and message, with a data list defaulting to
 * empty.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class FileUpload(
    @SerializedName("status")
    val status: String = "",
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("data")
    val data: List<FileDataList> = ArrayList()
)
