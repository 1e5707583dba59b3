package com.company.makmak.module.bean

/**
 * One row of the area-code picker: the area's name and its dialling code.
 */
data class AreaCode(
    val mArea: String = "",
    val mCode: String = ""
)
