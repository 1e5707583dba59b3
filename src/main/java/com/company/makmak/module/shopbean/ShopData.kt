/*
 * Maps one JSON response body through Gson onto a single bean that can carry product specs,
 * categories, a paged list, product detail, cart contents, order confirmation totals, address,
 * payment and shipping data; keys absent from the JSON keep the defaults below.
 */
package com.company.makmak.module.shopbean

import com.company.makmak.module.bean.Item
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor that Gson can start from;
 * order totals and prices are kept as strings exactly as received, and address is the only field
 * typed as nullable.
 */
data class ShopData (
    @SerializedName("specData")
    val specData: SpecData = SpecData(),
    @SerializedName("category")
    val category: List<ShopCategory> = listOf(),//商品分类
    @SerializedName("list")
    val list: DataPage = DataPage(),
    @SerializedName("detail")
    val detail: Item = Item(),
    @SerializedName("cart_total_num")
    val cart_total_num: Int = 0,
    @SerializedName("item_list")
    val itemList: List<Item> = listOf(),//购物车的商品
    @SerializedName("itemsList")
    val itemsList: List<OrderItem> = listOf(),//确认订单的商品
    @SerializedName("order_total_num")
    val order_total_num: String = "",
    @SerializedName("order_total_price")
    val order_total_price: String = "",
    @SerializedName("order_pay_price")
    val order_pay_price: String = "",
    @SerializedName("express_price")
    val express_price: String = "",
    @SerializedName("exist_address")
    val exist_address: Boolean = false,
    @SerializedName("address")
    val address: Address? = Address(),
    @SerializedName("payment")
    val payment: Payment = Payment(),
    @SerializedName("order_id")
    val order_id: Int = 0,
    @SerializedName("order")
    val order: OrderModel = OrderModel(),
    @SerializedName("express")
    val express: ExpressModel = ExpressModel()
) {

}
