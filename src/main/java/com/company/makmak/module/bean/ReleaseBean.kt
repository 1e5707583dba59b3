package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * Tag names or nearby places for publishing; the rows sit under data.data.
 */
data class ReleaseBean(
    @SerializedName("data")
    val data: ReleaseData = ReleaseData()
)

data class ReleaseData(
    @SerializedName("data")
    val data: List<ReleaseDataList> = listOf()
)
