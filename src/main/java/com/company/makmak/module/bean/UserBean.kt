package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * Login, register and profile replies: the token and the user's profile under data.
 */
data class UserBean(
    @SerializedName("data")
    val data: UserData = UserData()
)

data class UserData(
    @SerializedName("token")
    val token: Token = Token(),
    @SerializedName("userInfo")
    val userInfo: UserInfo = UserInfo()
)
