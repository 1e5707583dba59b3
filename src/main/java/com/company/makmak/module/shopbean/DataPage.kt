package com.company.makmak.module.shopbean

import com.company.makmak.module.bean.Item
import com.google.gson.annotations.SerializedName

/**
 * 商城 商品列表
 */

data class DataPage(
        @SerializedName("current_page")
        val current_page: Int = 1,
        @SerializedName("data")
        val data: List<Item> = emptyList(),
        @SerializedName("next_page_url")
        val next_page_url: String? = "",
        @SerializedName("prev_page_url")
        val prev_page_url: String? = "",
        @SerializedName("per_page")
        val per_page: Int = 0,
        @SerializedName("total")
        val total: Int = 0
)
