/*
 * Gson-mapped response wrapper holding a status string, a numeric code and one SpotsData record.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class SpotsBean(
    @SerializedName("status")
    val status: String = "",
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("data")
    val data: SpotsData = SpotsData()
)
