/*
 * Carries a paged route list and a single route detail; a key absent from the JSON leaves its
 * empty default object.
 */
package com.company.makmak.module.routebean

import com.google.gson.annotations.SerializedName

data class RouteListData(
    @SerializedName("list")
    val list: RouteListDataPage = RouteListDataPage(),
    @SerializedName("detail")
    val detail: RouteModel = RouteModel()

)
