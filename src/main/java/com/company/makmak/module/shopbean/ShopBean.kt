/*
 * Gson-parsed response envelope pairing status and code with a ShopData payload; data is a var, so
 * it can be replaced after parsing.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

data class ShopBean(
    @SerializedName("status")
    val status: String = "",
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("data")
    var data: ShopData = ShopData(),
) {
}
