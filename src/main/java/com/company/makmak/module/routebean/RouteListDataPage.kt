/*
 * One page of routes as Gson reads a paged list: the page number, its items, the links to
 * neighbouring pages and the totals.
 */
package com.company.makmak.module.routebean

import com.google.gson.annotations.SerializedName

data class RouteListDataPage(
    @SerializedName("current_page")
    val current_page: Int = 1,
    @SerializedName("data")
    val data: List<RouteModel> = listOf(),
    @SerializedName("next_page_url")
    val next_page_url: String? = null,
    @SerializedName("prev_page_url")
    val prev_page_url: String? = null,
    @SerializedName("per_page")
    val per_page: Int = 0,
    @SerializedName("total")
    val total: Int = 0
)
