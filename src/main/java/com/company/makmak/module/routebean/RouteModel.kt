/*
 * One route as Gson reads it, used both as an item of a paged list and as a single detail, with
 * its counters, flags and locations.
 */
package com.company.makmak.module.routebean

import com.google.gson.annotations.SerializedName

data class RouteModel(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("title")
    val title:String = "",
    @SerializedName("introduction")
    val introduction:String = "",
    @SerializedName("picture")
    val picture: String = "",
    @SerializedName("collect_count")
    val collect_count: Int = 0,
    @SerializedName("click_count")
    val click_count: Int = 0,
    @SerializedName("guide_count")
    val guide_count: Int = 0,
    @SerializedName("is_recommend")
    val is_recommend: Int = 0,
    @SerializedName("is_collect")
    val is_collect: Boolean = false,
    @SerializedName("updated_at")
    val updated_at : String = "",
    @SerializedName("location")
    val location : List<RouteDataList> = listOf()
)
