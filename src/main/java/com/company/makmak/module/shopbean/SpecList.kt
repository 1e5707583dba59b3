/*
 * Holds a Gson-mapped spec entry: a numeric item SKU id, a string spec SKU id and a nested
 * SpecListForm, each with a default.
 */
package com.company.makmak.module.shopbean

import com.google.gson.annotations.SerializedName

data class SpecList(
        @SerializedName("item_sku_id")
        val item_sku_id: Int = 0,
        @SerializedName("spec_sku_id")
        val spec_sku_id: String = "",
        @SerializedName("form")
        val form: SpecListForm = SpecListForm()
)
