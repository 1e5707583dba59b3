/*
 * Holds one user's profile and counters as Gson reads them from JSON, with each property tied to
 * its JSON key by @SerializedName; since every parameter has a default, Kotlin also gives the
 * class a no-argument constructor, so a key missing from the JSON keeps its default.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * Only avatarId, gender, introduction, together, concern and is_attention are var, so only these
 * can be changed on an existing instance; the rest are fixed once it is built.
 */
data class UserInfo(
    @SerializedName("api_token")
    val api_token: String = "",
    @SerializedName("nickname")
    val nickname: String = "",
    @SerializedName("avatarUrl")
    val avatarUrl: String = "",
    @SerializedName("avatarId")
    var avatarId: Int = 0,
    @SerializedName("gender")
    var gender: String = "",
    @SerializedName("source")
    val source: String = "",
    @SerializedName("login_ip")
    val login_ip: String = "",
    @SerializedName("login_time")
    val login_time: String = "",
    @SerializedName("phone")
    val phone: String = "",
    @SerializedName("area_code")
    val area_code: String = "",
    @SerializedName("created_at")
    val created_at: String = "",
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("introduction")
    var introduction: String = "",
    @SerializedName("together")
    var together: Boolean = false,
    @SerializedName("concern")
    var concern: Boolean = false,
    @SerializedName("is_attention")
    var is_attention: Boolean = false,
    @SerializedName("fans")
    val fans: Int = 0,
    @SerializedName("concerns")
    val concerns: Int = 0,
    @SerializedName("visitor")
    val visitor: Int = 0,
    @SerializedName("info")
    val info: Info = Info()
)
