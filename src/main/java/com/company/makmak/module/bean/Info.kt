/*
 * User info whose fields are all mutable, so callers can edit them in place; absent keys keep
 * defaults.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class Info(
    @SerializedName("user_id")
    var user_id: String = "",
    @SerializedName("avatarUrl_id")
    var avatarUrl_id: Int = 0,
    @SerializedName("birthday")
    var birthday: String = ""
)
