package com.company.makmak.module.bean

import com.company.makmak.module.routebean.RouteListDataPage
import com.company.makmak.module.shopbean.DataPage
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson can use the no-arg constructor and keys missing from the
 * JSON keep these values. Only the page URLs may be null, which is how a missing next or previous
 * page reads. The "data" key fills articleList.
 */
data class Data(
    @SerializedName("cityGuide") val cityGuide: CityGuide = CityGuide(),
    @SerializedName("Trip") val trip: List<Trip> = listOf(),
    @SerializedName("Category") val category: List<Category> = listOf(),
    @SerializedName("Item") val item: List<Item> = listOf(),
    @SerializedName("data") val articleList: List<ArticleList> = mutableListOf(),
    @SerializedName("next_page_url") val next_page_url: String? = null,
    @SerializedName("prev_page_url") val prev_page_url: String? = null,
    @SerializedName("adv") val adv: MutableList<AdvList> = mutableListOf(),
    @SerializedName("spots") val spots : Spots = Spots(),
    @SerializedName("goods") val goods : DataPage = DataPage(),
    @SerializedName("guide") val guide : RouteListDataPage = RouteListDataPage(),
    @SerializedName("article") val article : Article = Article(),
    @SerializedName("travel") val travel : Article = Article(),
    @SerializedName("user") val user : User = User()
)
