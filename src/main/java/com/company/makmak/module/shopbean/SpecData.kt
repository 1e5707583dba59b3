/*
 * Pairs the spec groups in spec_attr with the spec_list entries, both falling back to empty lists
 * when absent.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

data class SpecData (

    @SerializedName("spec_attr")
    val spec_attr: List<SpecAttr> = listOf(),

    @SerializedName("spec_list")
    val spec_list: List<SpecList> = listOf()

) {

}
