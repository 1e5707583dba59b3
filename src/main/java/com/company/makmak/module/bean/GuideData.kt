/*
 * Maps a guide JSON object by the annotated keys; since every parameter has a default, keys
 * missing from the JSON keep these empty values.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * Counts and linked ids arrive as strings, so callers parse them before doing arithmetic.
 */
data class GuideData(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("introduction")
    val introduction: String = "",
    @SerializedName("picture")
    val picture: String = "",
    @SerializedName("collect_count")
    val collect_count: String = "",
    @SerializedName("click_count")
    val click_count: String = "",
    @SerializedName("guide_count")
    val guide_count: String = "",
    @SerializedName("updated_at")
    val updated_at: String = "",
    @SerializedName("content")
    val content: String = "",
    @SerializedName("upload_files_id")
    val upload_files_id: String = "",
    @SerializedName("city_guide_id")
    val city_guide_id: String = "",
    @SerializedName("travel_guide_id")
    val travel_guide_id: String = ""
)
