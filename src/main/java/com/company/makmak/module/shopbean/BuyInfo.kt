package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

/**
 * 购买数据
 */

data class BuyInfo(
        @SerializedName("current_page")
        val current_page: Int = 1,
        @SerializedName("data")
        val data: List<UserModel> = emptyList(),
        @SerializedName("next_page_url")
        val next_page_url: String? = "",
        @SerializedName("prev_page_url")
        val prev_page_url: String? = "",
        @SerializedName("per_page")
        val per_page: Int = 0
)
