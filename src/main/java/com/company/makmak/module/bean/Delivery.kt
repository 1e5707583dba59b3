/*
 * Gson-mapped delivery option; missing keys leave an empty name, default Method and no rules.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class Delivery(
    @SerializedName("name") val name: String = "",
    @SerializedName("method") val method: Method = Method(),
    @SerializedName("rule") val rule: List<Rule> = listOf()
)
