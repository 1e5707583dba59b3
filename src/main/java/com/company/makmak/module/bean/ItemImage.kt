/*
 * One image row of Item.image, tied to its item by item_id.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

/**
 * Changing var file alters equals/hashCode and breaks set or map lookups.
 */
data class ItemImage(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("item_id")
    val item_id: Int = 0,
    @SerializedName("file")
    var file: FileList = FileList()
)
