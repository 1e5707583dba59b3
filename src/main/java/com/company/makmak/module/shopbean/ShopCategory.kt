/*
 * A category entry parsed by Gson; the JSON key "name" is exposed as title.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

/**
 * id is the only parameter without a default, and app_picture is nullable.
 */
data class ShopCategory(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val title: String = "",
    @SerializedName("picture")
    val picture: String = "",
    @SerializedName("app_picture")
    val app_picture: String? = "",
) {
}
