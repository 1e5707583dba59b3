/*
 * Carries the place of a travel-story image through Gson and through Parcels, keeping every field
 * a string; a null string read back from a Parcel becomes "".
 */
package com.company.makmak.module.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The place attached to a travel-story image; saved inside the story content as "param".
 */
data class RleaseParamData(
    @SerializedName("id")
    var id: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("longitude")
    var longitude: String = "",
    @SerializedName("latitude")
    var latitude: String = ""
) : Parcelable {
    // Reads in the order writeToParcel writes.
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    /**
     * Writes id, name, longitude, latitude in that order; a new field must go at the same position
     * in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(longitude)
        parcel.writeString(latitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds it as the class's static CREATOR field when rebuilding
     * instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<RleaseParamData> {
        override fun createFromParcel(parcel: Parcel): RleaseParamData {
            return RleaseParamData(parcel)
        }

        override fun newArray(size: Int): Array<RleaseParamData?> {
            return arrayOfNulls(size)
        }
    }
}
