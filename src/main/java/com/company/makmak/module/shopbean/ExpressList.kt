/*
 * Holds one shipment tracking step as Gson reads it from JSON.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so keys missing from the JSON leave empty strings; only areaCode
 * and areaName are typed nullable.
 */
data class ExpressList(
    @SerializedName("time")
    val time:String = "",
    @SerializedName("context")
    val context:String = "",
    @SerializedName("ftime")
    val ftime:String = "",
    @SerializedName("areaCode")
    val areaCode:String? = "",
    @SerializedName("areaName")
    val areaName:String? = "",
    @SerializedName("status")
    val status:String = ""
)
