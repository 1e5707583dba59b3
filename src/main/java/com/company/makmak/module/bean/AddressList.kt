package com.company.makmak.module.bean

import com.company.makmak.module.shopbean.Region
import com.google.gson.annotations.SerializedName

/**
 * 收货地址; absent keys keep these defaults.
 */
data class AddressList(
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
    val default: Boolean = false,
    @SerializedName("region")
    val region: Region = Region()
)
