/*
 * One spec value: its own id, the item_id it is linked to, and the spec_value string, all
 * defaulting to zero or empty.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

data class SpecItems (

    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("item_id")
    val item_id: Int = 0,

    @SerializedName("spec_value")
    val spec_value: String = ""

) {

}
