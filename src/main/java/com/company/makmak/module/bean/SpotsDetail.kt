/*
 * Holds one spot's details as Gson parses them, with its paged guide entries nested in guides;
 * each JSON key maps to the field of the same name through @SerializedName.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and keys missing
 * from the JSON keep these defaults.
 */
data class SpotsDetail(
        @SerializedName("id")
    val id: Int =0,
        @SerializedName("title")
    val title: String="",
        @SerializedName("sort")
    val sort: String="",
        @SerializedName("picture")
    val picture: String="",
        @SerializedName("app_picture")
    val app_picture: String="",
        @SerializedName("description")
    val description: String="",
        @SerializedName("updated_at")
    val updated_at: String="",
        @SerializedName("guides")
    val guides: SpotsGuidesData = SpotsGuidesData()
)
