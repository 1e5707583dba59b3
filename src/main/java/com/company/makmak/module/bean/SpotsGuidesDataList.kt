/*
 * Describes one guide entry from a spot's guide list as Gson parses it, with a nested SpotsType in
 * type. Only id and sort are typed as Int, while number-like values such as longitude, latitude,
 * collect_count, click_count and article_count arrive as strings, so any numeric use needs parsing
 * first.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * title and remark are var, so they are the only fields that can be changed after parsing; the
 * others stay fixed once built. Any key missing from the JSON keeps its default: empty text, zero,
 * or a fresh SpotsType.
 */
data class SpotsGuidesDataList(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("sort")
        val sort: Int = 0,
        @SerializedName("updated_at")
        val updated_at: String = "",
        @SerializedName("title")
        var title: String = "",
        @SerializedName("upload_files_id")
        val upload_files_id: String = "",
        @SerializedName("remark")
        var remark: String = "",
        @SerializedName("text")
        val text: String = "",
        @SerializedName("value")
        val value: String = "",
        @SerializedName("is_recommend")
        val is_recommend: String = "",
        @SerializedName("address")
        val address: String = "",
        @SerializedName("longitude")
        val longitude: String = "",
        @SerializedName("latitude")
        val latitude: String = "",
        @SerializedName("picture")
        val picture: String = "",
        @SerializedName("category_id")
        val category_id: String = "",
        @SerializedName("city_id")
        val city_id: String = "",
        @SerializedName("city_name")
        val city_name: String = "",
        @SerializedName("collect_count")
        val collect_count: String = "",
        @SerializedName("click_count")
        val click_count: String = "",
        @SerializedName("tag")
        val tag: String = "",
        @SerializedName("article_count")
        val article_count: String = "",
        @SerializedName("type")
        val type: SpotsType = SpotsType()
)
