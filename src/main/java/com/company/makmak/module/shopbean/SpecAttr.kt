/*
 * One named spec group, identified by group_id, whose selectable values sit in spec_items;
 * SpecData holds a list of these.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

data class SpecAttr (

    @SerializedName("group_id")
    val group_id: Int = 0,

    @SerializedName("group_name")
    val group_name: String = "",

    @SerializedName("spec_items")
    val spec_items: List<SpecItems> = listOf()

) {

}
