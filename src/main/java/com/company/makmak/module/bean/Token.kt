/*
 * Holds a token with its type and expiry; expires_at stays a raw string and is never parsed here.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class Token(
        @SerializedName("token")
        val token: String = "",
        @SerializedName("token_type")
        val token_type: String = "",
        @SerializedName("expires_at")
        val expires_at: String = ""
)
