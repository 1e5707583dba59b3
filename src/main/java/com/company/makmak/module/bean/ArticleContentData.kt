/*
 * Describes one content block of an article as parsed by Gson: a type, an f_id and a value as
 * strings, plus nested info and param objects.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class ArticleContentData(
    @SerializedName("type") val type: String = "",
    @SerializedName("f_id") val f_id: String = "",
    @SerializedName("value") val value:String = "",
    @SerializedName("info") val info: ArticleContentInfoData = ArticleContentInfoData(),
    @SerializedName("param") val param: ArticleParamData = ArticleParamData()
)
