/*
 * One booking-history row decoded by Gson; every property defaults to null, so callers must handle
 * null for any key the JSON omits.
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListBookingHistoryResponse {
    @Expose
    @SerializedName("reservationId")
    var reservationId: String? = null

    @Expose
    @SerializedName("reservationCode")
    var reservationCode: String? = null

    @Expose
    @SerializedName("img")
    var img: String? = null

    @Expose
    @SerializedName("room")
    var room: String? = null

    @Expose
    @SerializedName("roomCode")
    var roomCode: String? = null

    /**
     * period and reservationDate are kept as raw strings; no date parsing happens here.
     */
    @Expose
    @SerializedName("period")
    var period: String? = null

    @Expose
    @SerializedName("reservationDate")
    var reservationDate: String? = null

}
