/*
 * Carries one page of FileList items; next_page_url is the only nullable field and stays null when
 * absent.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class SpotsPhotoData(
        @SerializedName("current_page")
        val current_page: String = "",
        @SerializedName("data")
        val data: ArrayList<FileList> = ArrayList(),
        @SerializedName("next_page_url")
        val next_page_url: String? = null
)
