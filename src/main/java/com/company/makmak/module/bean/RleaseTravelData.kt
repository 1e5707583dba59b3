/*
 * Holds one travel entry that Gson fills from JSON and that Android passes between components as a
 * Parcelable. The parcel constructor reads the four strings and the nested param in the same order
 * that writeToParcel writes them. CREATOR rebuilds instances through that constructor.
 */
package com.company.makmak.module.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RleaseTravelData(
	@SerializedName("titleIndex")
	var titleIndex: String? = "",
	@SerializedName("type")
	var type: String? = "",
	@SerializedName("value")
	var value: String? = "",
	@SerializedName("f_id")
	var f_id: String? = "",
	@SerializedName("param")
	var param: RleaseParamData? = null
) : Parcelable {
	/**
	 * Reads must follow the field order of writeToParcel exactly, because changing only one side
	 * shifts every later field.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readParcelable(RleaseParamData::class.java.classLoader)
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(titleIndex)
		parcel.writeString(type)
		parcel.writeString(value)
		parcel.writeString(f_id)
		parcel.writeParcelable(param, 0)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<RleaseTravelData> {
		override fun createFromParcel(parcel: Parcel): RleaseTravelData {
			return RleaseTravelData(parcel)
		}

		override fun newArray(size: Int): Array<RleaseTravelData?> {
			return arrayOfNulls(size)
		}
	}


}
