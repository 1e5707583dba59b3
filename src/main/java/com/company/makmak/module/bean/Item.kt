package com.company.makmak.module.bean

import com.company.makmak.module.shopbean.BuyInfo
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson builds Item through the generated no-arg constructor and
 * a missing JSON key keeps its default. An explicit JSON null is still stored into these non-null
 * fields. id, file and total_num (a cart row's count, kept as it changes) are var and take part in
 * equals/hashCode, so changing them breaks set or map lookups.
 */
data class Item(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("goods_name")
    val goods_name: String = "",
    @SerializedName("isCollect")
    val isCollect: Boolean = false,
    @SerializedName("item_price")
    val item_price: String = "",
    @SerializedName("line_price")
    val line_price: String = "",
    @SerializedName("picture")
    val picture: String = "",
    @SerializedName("collect_count")
    val collect_count: Int = 0,
    @SerializedName("sales")
    val sales: Int = 0,
    @SerializedName("purchase")
    val purchase: Int = 0,
    @SerializedName("click_count")
    val click_count: Int = 0,
    @SerializedName("comment_count")
    val comment_count: Int = 0,
    @SerializedName("store_count")
    val store_count: Int = 0,
    @SerializedName("cat_id")
    val cat_id: String = "",
    @SerializedName("goods_content")
    val goods_content: String = "",
    @SerializedName("comment_data_count")
    val comment_data_count: Int = 0,
    @SerializedName("is_recommend")
    val is_recommend: Int = 0,
    @SerializedName("buyInfo")
    val buyInfo: BuyInfo = BuyInfo(),
    @SerializedName("image")
    val image: List<ItemImage> = listOf(),
    @SerializedName("delivery")
    val delivery: Delivery = Delivery(),
    @SerializedName("sku")
    val sku: List<Sku> = listOf(),
    @SerializedName("spec_rel")
    val spec_rel: List<SpecRel> = listOf(),
    @SerializedName("comment_data")
    val comment_data: List<CommentData> = listOf(),
    @SerializedName("total_num")
    var total_num:String = "",
    @SerializedName("total_price")
    val total_price:String = "",
    @SerializedName("item_sku")
    val item_sku: Sku = Sku(),

    @SerializedName("file")
     var file: FileList = FileList()


)
