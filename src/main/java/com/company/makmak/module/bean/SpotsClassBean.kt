/*
 * Gson maps the JSON response envelope here: status, code and a list of named groups.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class SpotsClassBean(
    @SerializedName("status")
    val status: String = "",

    @SerializedName("code")
    val code: Int = 0,

    @SerializedName("data")
    val data: List<SpotsClassData> = ArrayList()
)
