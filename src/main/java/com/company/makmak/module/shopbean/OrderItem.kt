/*
 * Maps one product line of an order from JSON: ids, name, picture, type, attributes, quantity and
 * prices.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

/**
 * Prices stay strings; refunds and order_refund_id are typed nullable, and other fields keep 0 or
 * an empty string when their key is missing.
 */
data class OrderItem(
    @SerializedName("id")
    val id:Int = 0,
    @SerializedName("item_id")
    val item_id:Int = 0,
    @SerializedName("refunds")
    val refunds:Int? = 0,
    @SerializedName("order_refund_id")
    val order_refund_id:Int? = 0,
    @SerializedName("name")
    val name:String = "",
    @SerializedName("picture")
    val picture:String = "",
    @SerializedName("type")
    val type:Int = 0,
    @SerializedName("item_attr")
    val item_attr:String = "",
    @SerializedName("item_price")
    val item_price:String = "",
    @SerializedName("total_num")
    val total_num:Int = 0,
    @SerializedName("total_price")
    val total_price:String = "",
    @SerializedName("total_pay_price")
    val total_pay_price:String = ""
)
