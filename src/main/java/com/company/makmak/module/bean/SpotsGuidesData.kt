/*
 * Wraps one page of guide entries in data; next_page_url is the only field that stays null when
 * absent.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class SpotsGuidesData(
        @SerializedName("data")
        val `data`: MutableList<SpotsGuidesDataList> = mutableListOf(),
        @SerializedName("next_page_url")
        val next_page_url: String?=null
)
