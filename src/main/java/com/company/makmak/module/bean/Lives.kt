/*
 * Maps one weather report object from JSON, reading every field as a string under its own
 * lowercase key.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the class gets a no-argument constructor and a key missing
 * from the JSON leaves an empty string.
 */
data class Lives(
    @SerializedName("province") val province: String = "",
    @SerializedName("city") val city: String = "",
    @SerializedName("adcode") val adcode: String = "",
    @SerializedName("weather") val weather: String = "",
    @SerializedName("temperature") val temperature: String = "",
    @SerializedName("winddirection") val winddirection: String = "",
    @SerializedName("windpower") val windpower: String = "",
    @SerializedName("humidity") val humidity: String = "",
    @SerializedName("reporttime") val reporttime: String = ""
)
