package com.garlevio.bojafarmstayhotel.model.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The bookings of active trips still waiting for payment.
 */
class BookingPendingResponse {
    @SerializedName("listBookingPending")
    @Expose
    var listBookingPending: ArrayList<ListBookingPendingResponse>? = null
}
