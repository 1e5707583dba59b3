/*
 * Pairs a group name with the SpotsData entries listed under it.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class SpotsClassData(
    @SerializedName("name")
    val name: String = "",

    @SerializedName("list")
    val list: List<SpotsData> = ArrayList()
)
