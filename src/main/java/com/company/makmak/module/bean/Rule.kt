/*
 * Gson-mapped rule for a region that pairs an Int first count and an Int additional count, each
 * with a fee string. JSON keys that are missing keep their zero or empty defaults.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class Rule (
    @SerializedName("region_content")
    val region_content:String="",
    @SerializedName("first")
    val first:Int=0,
    @SerializedName("first_fee")
    val first_fee:String="",
    @SerializedName("additional")
    val additional:Int=0,
    @SerializedName("additional_fee")
    val additional_fee:String=""
)
