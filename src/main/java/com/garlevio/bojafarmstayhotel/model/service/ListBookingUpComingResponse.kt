/*
 * One upcoming-booking row that nests a GuestInformationResponse object and carries a numeric id
 * alongside string codes, all defaulting to null.
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListBookingUpComingResponse {
    @Expose
    @SerializedName("roomCode")
    var roomCode: String? = null

    @Expose
    @SerializedName("reservationId")
    var reservationId: String? = null

    @Expose
    @SerializedName("reservationCode")
    var reservationCode: String? = null

    /**
     * id is an Int: Gson accepts a JSON number or numeric string here and throws on other text.
     */
    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("guestInformation")
    var guestInformation: GuestInformationResponse? = null

    @Expose
    @SerializedName("checkinDate")
    var checkinDate: String? = null

    @Expose
    @SerializedName("room")
    var room: String? = null

    @Expose
    @SerializedName("img")
    var img: String? = null

    @Expose
    @SerializedName("period")
    var period: String? = null

}
