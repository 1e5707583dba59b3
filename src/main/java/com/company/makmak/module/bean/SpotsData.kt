/*
 * Holds one spot record as Gson reads it, with each JSON key mapped to a property of the same
 * name, including nested type, info and detail objects plus article and related-path lists.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use,
 * leaving absent keys at empty strings, zero, false, empty lists or default nested objects. Only
 * title, remark and tag are var, so code can rewrite those after parsing.
 */
data class SpotsData(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("sort")
    val sort: String = "",

    @SerializedName("title")
    var title: String = "",

    @SerializedName("upload_files_id")
    val upload_files_id: String = "",

    @SerializedName("remark")
    var remark: String = "",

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
    var tag: String = "",

    @SerializedName("is_collect")
    val is_collect: Boolean = false,

    @SerializedName("type")
    val type: SpotsType = SpotsType(),

    @SerializedName("article")
    val article: List<ArticleList> = ArrayList(),

    @SerializedName("travel_correlation_path")
    val travel_correlation_path: List<GuideData> = ArrayList(),

    @SerializedName("info")
    val info: SpotsInfoData = SpotsInfoData(),

    @SerializedName("detail")
    val detail: SpotsDetail = SpotsDetail()

)
