/*
 * Holds a status code and description parsed by Gson, and can be passed between Android components
 * as a Parcelable.
 */
package com.garlevio.bojafarmstayhotel.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Status(

	@SerializedName("statusCode")
	val statusCode: String?,

	@SerializedName("statusDesc")
	val statusDesc: String?
) : Parcelable {
	/**
	 * Reads the two strings in the same order writeToParcel writes them; changing either order
	 * would swap code and description.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readString()) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(statusCode)
		parcel.writeString(statusDesc)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<Status> {
		override fun createFromParcel(parcel: Parcel): Status {
			return Status(parcel)
		}

		override fun newArray(size: Int): Array<Status?> {
			return arrayOfNulls(size)
		}
	}
}
