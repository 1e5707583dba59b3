package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * 總體信息
 */
data class ArticleData(
        @SerializedName("detail") val detail: ArticleDetailData= ArticleDetailData()
)
