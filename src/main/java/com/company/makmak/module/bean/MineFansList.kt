package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * A follow row fills user, a fans row fills fans; the other stays an empty UserInfo (id 0).
 */
data class MineFansList(
    @SerializedName("user")
    val user: UserInfo = UserInfo(),
    @SerializedName("fans")
    val fans: UserInfo = UserInfo()
)
