package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

// sku
data class Sku (
    @SerializedName("id")
    val id:Int=0,
    @SerializedName("item_id")
    val item_id:Int=0,
    @SerializedName("spec_sku_id")
    val spec_sku_id:String="",
    @SerializedName("item_price")
    val item_price:String="",
    @SerializedName("line_price")
    val line_price:String="",
    @SerializedName("stock_num")
    val stock_num:Int=0,
    @SerializedName("item_attr")
    val item_attr:String=""
)
