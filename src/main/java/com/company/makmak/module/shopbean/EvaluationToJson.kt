package com.company.makmak.module.shopbean

import java.io.File

/**
 * 提交评价数据
 */

data class EvaluationToJson(
        var list_id: Int,
        var content: String = "",
        var score: Int = 10,
        var uploaded: ArrayList<Int> = arrayListOf(),
        var file: ArrayList<File> = arrayListOf()
)
