package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * A page of users (search results); a null next_page_url marks the last page.
 */
data class User(
    @SerializedName("data")
    val data: List<UserInfo> = listOf(),
    @SerializedName("next_page_url")
    val next_page_url: String? = null
)
