package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

/**
 * 收货地址
 */

data class Address(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("name")
        val name: String = "",
        @SerializedName("area_code")
        val area_code: String? = "",
        @SerializedName("phone")
        val phone: String = "",
        @SerializedName("detail")
        val detail: String = "",
        @SerializedName("default")
        var default: Boolean = false,
        @SerializedName("region")
        val region: Region = Region()
)
