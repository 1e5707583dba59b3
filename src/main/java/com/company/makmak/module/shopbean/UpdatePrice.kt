/*
 * Holds three Gson-mapped strings; the JSON keys "value" and "val" bind to the properties values
 * and vals.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

data class UpdatePrice(
        @SerializedName("symbol")
        val symbol: String = "",
        @SerializedName("value")
        val values: String = "",
        @SerializedName("val")
        val vals: String = ""
)
