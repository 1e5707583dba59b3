package com.company.makmak.module.center

import com.google.gson.annotations.SerializedName

//系统公告; updated_at starts with yyyy-MM-dd
data class mSysNotice(
    @SerializedName(value = "title") val title: String = "",
    @SerializedName(value = "content") val content: String = "",
    @SerializedName(value = "updated_at") val updated_at: String = ""
)
