/*
 * A refund record parsed by Gson, tying an order, by id and by number, to its refund type, remark,
 * amount, status and picture.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

/**
 * The price is kept as the String received, and order_no and transaction_id are nullable so
 * explicit JSON nulls fit.
 */
data class Refund(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("created_at")
    val created_at: String = "",
    @SerializedName("order_id")
    val order_id: Int = 0,
    @SerializedName("type")
    val type: Int = 0,
    @SerializedName("remark")
    val remark: String = "",
    @SerializedName("price")
    val price: String = "",
    @SerializedName("refund_status")
    val refund_status: Status = Status(),
    @SerializedName("picture")
    val picture: String = "",
    @SerializedName("order_no")
    val order_no: String? = "",
    @SerializedName("transaction_id")
    val transaction_id: String? = ""
) {

}
