/*
 * Gson-mapped spec value string with its own id and a spec_id.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class SpecRel(
	@SerializedName("id")
	val id:Int=0,
	@SerializedName("spec_value")
	val spec_value: String="",
	@SerializedName("spec_id")
	val spec_id:Int=0
)
