/*
 * Pairs a display text with a value, both empty strings by default.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class SpotsType(
        @SerializedName("text")
        val text: String = "",
        @SerializedName("value")
        val value: String = ""
)
