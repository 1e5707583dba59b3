/*
 * Holds the sender nested in a ReceiveMsg. When a key is missing, it defaults to an empty string
 * or a zero user_id.
 */
package com.company.makmak.module.chat

import com.google.gson.annotations.SerializedName

data class UserMsg(
    @SerializedName("avatarUrl")
    var avatarUrl: String = "",
    @SerializedName("nickname")
    var nickname: String = "",
    @SerializedName("user_id")
    var user_id: Int = 0
)
