/*
 * Gson-mapped text/value pair; the JSON key "value" binds to the mutable property values.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

data class Status(
        @SerializedName("text")
        val text: String = "",
        @SerializedName("value")
        var values: Int = 0
)
