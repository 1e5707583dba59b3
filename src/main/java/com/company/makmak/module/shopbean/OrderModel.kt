/*
 * Holds one order as read from JSON by Gson, with each annotated key mapped to the property of the
 * same name. Nested objects for the price change, the four statuses, the address, the line items
 * and the refunds use their own types. Because every parameter has a default, Kotlin also
 * generates a no-argument constructor, so keys missing from the JSON keep the defaults shown here.
 * Being a data class, two orders are equal only when every field matches, including the item and
 * refund lists.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

/**
 * Money values such as total_price, coupon_price, pay_price, express_price and real_fee are kept
 * as strings, so callers must parse them before doing arithmetic. Numeric ids and codes default to
 * 0. The four status fields all use Status and default to an empty Status rather than null.
 */
data class OrderModel(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("order_no") val order_no: String = "",
    @SerializedName("total_price") val total_price: String = "",
    @SerializedName("coupon_id") val coupon_id: Int = 0,
    @SerializedName("coupon_price") val coupon_price: String = "",
    @SerializedName("pay_price") val pay_price: String = "",
    @SerializedName("update_price") val update_price: UpdatePrice = UpdatePrice(),
    @SerializedName("buyer_remark") val buyer_remark: String = "",
    @SerializedName("payment_method") val payment_method: Int = 0,
    @SerializedName("payment_device") val payment_device: Int = 0,
    @SerializedName("pay_time") val pay_time: String = "",
    @SerializedName("refund_express") val refund_express: Int = 0,
    @SerializedName("express_price") val express_price: String = "",
    @SerializedName("express_id") val express_id: Int = 0,
    @SerializedName("express_no") val express_no: String = "",
    @SerializedName("delivery_time") val delivery_time : String="",
    @SerializedName("pay_status") val pay_status: Status= Status(),
    @SerializedName("delivery_status") val delivery_status: Status = Status(),
    @SerializedName("order_status") val order_status: Status = Status(),
    @SerializedName("receipt_status") val receipt_status: Status = Status(),
    @SerializedName("receipt_time") val receipt_time: String = "",
    @SerializedName("transaction_id") val transaction_id: String = "",
    @SerializedName("real_fee") val real_fee: String = "",
    @SerializedName("user_id") val user_id: Int = 0,
    @SerializedName("is_comment") val is_comment: Int = 0,
    @SerializedName("created_at") val created_at: String = "",
    @SerializedName("item") val item: List<OrderItem> = listOf(),
    @SerializedName("address") val address: Address = Address(),
    @SerializedName("refund") val refund: List<Refund> = listOf()

)
