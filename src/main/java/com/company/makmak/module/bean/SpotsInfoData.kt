/*
 * Holds a spot's detail record mapped by Gson from snake_case JSON keys; absent keys keep the
 * defaults.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * information stays untyped and mutable, so callers can swap in a typed value after parsing.
 */
data class SpotsInfoData(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("travel_guide_id")
        val travel_guide_id: String = "",
        @SerializedName("video")
        val video: String = "",
        @SerializedName("open_timer")
        val open_timer: String = "",
        @SerializedName("traffic")
        val traffic: String = "",
        @SerializedName("tickets")
        val tickets: String = "",
        @SerializedName("information")
        var information: Any? = null,
        @SerializedName("updated_at")
        val updated_at: String = ""
)
