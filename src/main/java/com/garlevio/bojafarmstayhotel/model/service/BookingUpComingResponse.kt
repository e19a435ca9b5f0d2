package com.garlevio.bojafarmstayhotel.model.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The upcoming bookings of active trips.
 */
class BookingUpComingResponse {
    @SerializedName("listBookingUpcoming")
    @Expose
    var listBookingUpcoming: ArrayList<ListBookingUpComingResponse>? = null
}
