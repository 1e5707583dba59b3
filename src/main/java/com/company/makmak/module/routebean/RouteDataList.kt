/*
 * One entry of a route's location list as Gson reads it: its own id, the two guide ids held as
 * strings, and the spot's info object.
 */
package com.company.makmak.module.routebean

import com.company.makmak.module.bean.SpotsGuidesDataList
import com.google.gson.annotations.SerializedName

data class RouteDataList(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("city_guide_id")
    val city_guide_id:String = "",
    @SerializedName("travel_guide_id")
    val travel_guide_id:String = "",
    @SerializedName("info")
    val info: SpotsGuidesDataList = SpotsGuidesDataList()

)
