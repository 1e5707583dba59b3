/*
 * Wraps an order list response, with status and code around its data.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

/**
 * Only data is a var, so it can be replaced after parsing.
 */
data class OrderListBean(
    @SerializedName("status")
    val status:String = "",
    @SerializedName("code")
    val code:Int = 0,
    @SerializedName("data")
    var data: OrderListData = OrderListData()
)
