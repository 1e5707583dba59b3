package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * @description 天气数据
 */
data class Weather(
    @SerializedName("info")
    val info:String="",
    @SerializedName("lives")
    val lives:List<Lives> = emptyList()
)
