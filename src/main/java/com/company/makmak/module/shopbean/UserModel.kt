/*
 * Wraps the JSON object under the key "user" as a UserInfo, defaulting to UserInfo().
 */
package com.company.makmak.module.shopbean

import com.company.makmak.module.bean.UserInfo
import com.google.gson.annotations.SerializedName

data class UserModel(
        @SerializedName("user")
        val user: UserInfo = UserInfo()
)
