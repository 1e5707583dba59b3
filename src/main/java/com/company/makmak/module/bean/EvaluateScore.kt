package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * A missing "value" key reads as 0 and a missing "text" key as empty.
 */
data class EvaluateScore(
    @SerializedName("value") val value : Int = 0,
    @SerializedName("text") val text: String = ""
)
