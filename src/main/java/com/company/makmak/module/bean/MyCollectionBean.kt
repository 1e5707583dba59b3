package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * 我的收藏: the page sits under data.list; a null next_page_url marks the last page.
 */
data class MyCollectionBean(
    @SerializedName("data")
    val data: MyCollectionData = MyCollectionData()
)

data class MyCollectionData(
    @SerializedName("list")
    val list: MyCollectionPage = MyCollectionPage()
)

data class MyCollectionPage(
    @SerializedName("data")
    val data: List<ListData> = listOf(),
    @SerializedName("next_page_url")
    val next_page_url: String? = null
)
