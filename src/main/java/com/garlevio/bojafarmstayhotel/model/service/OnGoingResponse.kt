/*
 * The record held in PayloadDetailOnGoingResponse; it nests GuestInformationResponse and mixes
 * null and non-null defaults, so absent keys differ by field.
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OnGoingResponse {
    /**
     * id defaults to 0, not null, so an absent key looks the same as a real 0.
     */
    @Expose
    @SerializedName("id")
    var id: Int? = 0

    @Expose
    @SerializedName("guestInformation")
    var guestInformation: GuestInformationResponse? = null

    @Expose
    @SerializedName("room")
    var room: String? = null

    @Expose
    @SerializedName("roomCode")
    var roomCode: String? = null

    @Expose
    @SerializedName("registrationNumber")
    var registrationNumber: String? = null

    @Expose
    @SerializedName("roomNumber")
    var roomNumber: String? = null

    @Expose
    @SerializedName("period")
    var period: String? = null

    @Expose
    @SerializedName("img")
    var img: String? = null

    @Expose
    @SerializedName("voucherBreakfast")
    var voucherBreakfast: String? = ""

    @Expose
    @SerializedName("pax")
    var pax: String? = ""

    /**
     * breakfast is a string flag defaulting to "false", so compare text rather than expect a
     * Boolean.
     */
    @Expose
    @SerializedName("breakfast")
    var breakfast: String? = "false"

    /**
     * usedBreakfast is numeric text defaulting to "0"; parse it before arithmetic.
     */
    @Expose
    @SerializedName("usedBreakfast")
    var usedBreakfast: String? = "0"

}
