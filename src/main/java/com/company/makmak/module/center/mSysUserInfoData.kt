/*
 * Maps one paginated response page of UserInfoConcern entries through Gson; next_page_url and
 * prev_page_url are nullable, current_page defaults to 1 and per_page to 0.
 */
package com.company.makmak.module.center

import com.google.gson.annotations.SerializedName

data class mSysUserInfoData(
    @SerializedName(value = "current_page") val current_page: Int = 1,
    @SerializedName(value = "data") val `data`: List<UserInfoConcern> = emptyList(),
    @SerializedName(value = "next_page_url") val next_page_url: String? = null,
    @SerializedName(value = "prev_page_url") val prev_page_url: String? = null,
    @SerializedName(value = "per_page") val per_page: Int = 0
)
