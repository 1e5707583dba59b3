/*
 * Wraps a photo-page response: status and code beside a SpotsPhotoData payload that defaults to an
 * empty page.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class SpotsPhotoBean(
        @SerializedName("status")
        val status: String = "",
        @SerializedName("code")
        val code: Int = 0,
        @SerializedName("data")
        val data: SpotsPhotoData = SpotsPhotoData()
)
