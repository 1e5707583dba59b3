package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

/**
 * 返回空json数据
 */

data class EmptyBean(
        @SerializedName("status")
        val status: String = "",
        @SerializedName("code")
        val code: Int = 0,
        @SerializedName("data")
        val data: Any,
        @SerializedName("msg")
        val msg: String? = ""
)
