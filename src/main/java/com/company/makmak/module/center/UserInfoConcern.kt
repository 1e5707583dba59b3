package com.company.makmak.module.center

import com.company.makmak.module.bean.UserInfo
import com.company.makmak.module.shopbean.Status
import com.google.gson.annotations.SerializedName

/**
 * One message row (comment, reply, follow, like or collect). info is kept as parsed and read later
 * as ArticleInfoConcern; category.values 3 is a like. An empty orig_content marks a comment.
 */
data class UserInfoConcern(
    @SerializedName(value = "user") val user: UserInfo = UserInfo(),
    @SerializedName(value = "info") val info: Any? = null,
    @SerializedName(value = "created_at") val created_at: String = "",
    @SerializedName(value = "orig_content") val orig_content: String = "",
    @SerializedName(value = "content") val content: String = "",
    @SerializedName(value = "category") val category: Status = Status()
)
