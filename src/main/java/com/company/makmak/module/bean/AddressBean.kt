package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * 收货地址列表
 */
data class AddressBean(
    @SerializedName("data")
    val data: List<AddressList> = listOf()
)
