/*
 * Gson-mapped page of SpotsData items with paging metadata. next_page_url and prev_page_url stay
 * null when absent, and current_page defaults to 1.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

data class Spots(
	@SerializedName("current_page")
	val current_page:Int=1,
	@SerializedName("data")
	val data: List<SpotsData> = listOf(),
	@SerializedName("next_page_url")
	val next_page_url:String?=null,
	@SerializedName("prev_page_url")
	val prev_page_url:String?=null,
	@SerializedName("per_page")
	val per_page:Int=0,
	@SerializedName("total")
	val total:Int=0
)
