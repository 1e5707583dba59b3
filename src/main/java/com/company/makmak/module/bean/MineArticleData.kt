/*
 * Data body holding a paged article list, a separate list of MineFansList entries and a type
 * string.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class MineArticleData (
    @SerializedName("list") val list: MineArticleList = MineArticleList(),
    @SerializedName("data") val data: List<MineFansList> = emptyList(),
    @SerializedName("type") val type: String = ""
)
