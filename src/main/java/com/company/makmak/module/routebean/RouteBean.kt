/*
 * Gson fills this top-level route response; every parameter has a default, so a key missing from
 * the JSON keeps its default.
 */
package com.company.makmak.module.routebean

import com.google.gson.annotations.SerializedName

data class RouteBean(
    @SerializedName("status")
    val status: String = "",
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("data")
    var data: RouteListData = RouteListData()
)
