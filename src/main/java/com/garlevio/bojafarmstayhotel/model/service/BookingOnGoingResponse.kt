package com.garlevio.bojafarmstayhotel.model.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The ongoing bookings of active trips.
 */
class BookingOnGoingResponse {
    @SerializedName("listBookingOngoing")
    @Expose
    var listBookingOngoing: ArrayList<ListBookingOnGoingResponse>? = null
}
