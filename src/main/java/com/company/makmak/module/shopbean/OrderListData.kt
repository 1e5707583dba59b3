/*
 * Holds the response's data object, which carries the order list page.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

data class OrderListData(
    @SerializedName("list")
    val list: OrderListDataPage = OrderListDataPage()
)
