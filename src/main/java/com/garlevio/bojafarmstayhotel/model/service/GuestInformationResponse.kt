package com.garlevio.bojafarmstayhotel.model.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One guest of a stay; CheckInActivity fills phone, the other screens noTelp.
 */
class GuestInformationResponse {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("noTelp")
    @Expose
    var noTelp: String? = null

    @SerializedName("phone")
    @Expose
    var phone: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("address")
    @Expose
    var address: String? = null
}
