/*
 * Gson maps one reservation entry from JSON, with the nested guest object decoded into
 * GuestInformationResponse.
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpComingResponse {
    /**
     * Starts at 0, so a missing "id" key reads as 0, while an explicit JSON null sets it to null.
     */
    @SerializedName("id")
    @Expose
    var id: Int? = 0

    /**
     * The remaining fields start as null, so an absent key leaves them null.
     */
    @SerializedName("img")
    @Expose
    var img: String? = null

    @SerializedName("room")
    @Expose
    var room: String? = null

    @SerializedName("checkinDate")
    @Expose
    var checkinDate: String? = null

    @SerializedName("period")
    @Expose
    var period: String? = null

    @SerializedName("roomCode")
    @Expose
    var roomCode: String? = null

    @SerializedName("reservationCode")
    @Expose
    var reservationCode: String? = null

    @SerializedName("guestInformation")
    @Expose
    var guestInformation: GuestInformationResponse? = null
}
