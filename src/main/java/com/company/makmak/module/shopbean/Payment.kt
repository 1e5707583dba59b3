/*
 * Payment parameters parsed by Gson from a JSON response, each field bound to the key named in its
 * SerializedName.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "package" is a Kotlin keyword, so the property is named packages and mapped back by
 * its annotation.
 */
data class Payment(
    @SerializedName("appId")
    val appId: String = "",
    @SerializedName("timeStamp")
    val timeStamp: String = "",
    @SerializedName("nonceStr")
    val nonceStr: String = "",
    @SerializedName("package")
    val packages: String = "",
    @SerializedName("signType")
    val signType: String = "",
    @SerializedName("paySign")
    val paySign: String = "",
    @SerializedName("prepay_id")
    val prepay_id: String = ""
) {
}
