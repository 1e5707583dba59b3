/*
 * Error result holding a code, message and status, each nullable.
 */
package com.company.makmak.module.bean

data class Err(
    var code: Int?,
    var msg: String?,
    var status: String?
)
