package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * If the "value" key is missing, value reads as 0 and text as empty.
 */
data class EvaluateScore(
    @SerializedName("value") val value : Int = 0,
    @SerializedName("text") val text: String = ""
)
