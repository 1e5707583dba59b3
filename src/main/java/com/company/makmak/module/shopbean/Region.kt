/*
 * Address made of province, city and region names, each defaulting to an empty string.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

data class Region(
    @SerializedName("province")
    val province: String = "",
    @SerializedName("city")
    val city: String = "",
    @SerializedName("region")
    val region: String = "",
) {
}
