/*
 * One pending-booking row; all fields are nullable strings defaulting to null, so absent keys
 * arrive as null rather than "".
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListBookingPendingResponse {
    @Expose
    @SerializedName("roomCode")
    var roomCode: String? = null

    @Expose
    @SerializedName("img")
    var img: String? = null

    @Expose
    @SerializedName("room")
    var room: String? = null

    @Expose
    @SerializedName("period")
    var period: String? = null

    @Expose
    @SerializedName("methodPayment")
    var methodPayment: String? = null

    @Expose
    @SerializedName("bookingCode")
    var bookingCode: String? = null

    @Expose
    @SerializedName("vaCode")
    var vaCode: String? = null

    /**
     * expired is a raw string, not a parsed time; comparing it against the clock is left to the
     * caller.
     */
    @Expose
    @SerializedName("expired")
    var expired: String? = null

}
