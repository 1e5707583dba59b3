/*
 * Gson-mapped details for one SKU: prices kept as strings, the stock count as an integer, a
 * picture string and a disable flag.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class SpecListForm(
        @SerializedName("item_sku_id")
        val item_sku_id: Int = 0,
        @SerializedName("item_price")
        val item_price: String = "",
        @SerializedName("line_price")
        val line_price: String = "",
        @SerializedName("stock_num")
        val stock_num: Int = 0,
        @SerializedName("picture")
        val picture: String = "",
        @SerializedName("disable")
        val disable: Boolean = false
)
