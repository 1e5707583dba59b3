/*
 * Groups a spot's facility, service, hotel and room entries, each a list of SpotsValueData items.
 */
package com.company.makmak.module.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Lists default to empty, so a missing key gives no entries instead of null.
 */
data class SpotsInformationData(
        @SerializedName("facilities")
        val facilities: ArrayList<SpotsValueData> = ArrayList(),
        @SerializedName("service")
        val service: ArrayList<SpotsValueData> = ArrayList(),
        @SerializedName("hotel")
        val hotel: ArrayList<SpotsValueData> = ArrayList(),
        @SerializedName("room")
        val room: ArrayList<SpotsValueData> = ArrayList()
)
