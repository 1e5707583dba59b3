/*
 * Home response wrapper with status and code, whose data defaults to a fresh Data instance.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class HomeBean(
    @SerializedName("status")
    val status: String = "",
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("data")
    val data: Data = Data()
)
