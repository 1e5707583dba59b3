package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * 类型
 */
data class advType(
    @SerializedName("value")
    var value: Int = 0,
    @SerializedName("text")
    var text: String = ""
) {
}
