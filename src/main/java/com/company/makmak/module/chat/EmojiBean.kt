/*
 * Pairs an emoji's remark text with its image url for Gson.
 */
package com.company.makmak.module.chat

import com.google.gson.annotations.SerializedName

data class EmojiBean(
    @SerializedName("remark") var remark: String = "",
    @SerializedName("url") var url: String = ""
) {}
