package com.garlevio.bojafarmstayhotel.model.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One ongoing booking in active trips; id is text because it is stored with putString.
 */
class ListBookingOnGoingResponse {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("room")
    @Expose
    var room: String? = null

    @SerializedName("period")
    @Expose
    var period: String? = null

    @SerializedName("registrationNumber")
    @Expose
    var registrationNumber: String? = null

    @SerializedName("roomNumber")
    @Expose
    var roomNumber: String? = null

    @SerializedName("img")
    @Expose
    var img: String? = null
}
