/*
 * Groups four Gson-mapped sections of one JSON object under the keys article, guide, item and
 * spots.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class ListData(
    @SerializedName("article") val article: ArticleList = ArticleList(),
    @SerializedName("guide") val guide: GuideData = GuideData(),
    @SerializedName("item") val item: Item = Item(),
    @SerializedName("spots") val spots: SpotsData = SpotsData()
)
