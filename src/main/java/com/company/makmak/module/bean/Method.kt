/*
 * Maps a JSON object that has text and value keys.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * The JSON key text fills the property name, so callers must read name, not text.
 */
data class Method(
    @SerializedName("text") val name: String = "",
    @SerializedName("value") val value: Int = 0
)
