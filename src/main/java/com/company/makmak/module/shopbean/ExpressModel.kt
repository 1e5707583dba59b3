/*
 * Groups a shipment's carrier name, tracking number and tracking steps from JSON.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "list" fills itemList, which defaults to an empty list.
 */
data class ExpressModel(
    @SerializedName("express_name")
    val express_name:String = "",
    @SerializedName("express_no")
    val express_no:String = "",
    @SerializedName("list")
    val itemList:List<ExpressList> = emptyList()
)
