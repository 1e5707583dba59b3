/*
 * Holds one text, title and value triple, used as list entries in SpotsInformationData.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class SpotsValueData(
        @SerializedName("text")
        val text: String = "",
        @SerializedName("title")
        val title: String = "",
        @SerializedName("value")
        val value: String = ""
)
