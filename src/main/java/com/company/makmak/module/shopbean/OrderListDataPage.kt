package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

/**
 * One page of orders; a null next_page_url marks the last page.
 */
data class OrderListDataPage(
    @SerializedName("data")
    val data: List<OrderModel> = emptyList(),
    @SerializedName("next_page_url")
    val next_page_url: String? = null
)
