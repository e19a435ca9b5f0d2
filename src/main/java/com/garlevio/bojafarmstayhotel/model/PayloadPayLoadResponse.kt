package com.garlevio.bojafarmstayhotel.model

import com.garlevio.bojafarmstayhotel.model.room.BookingResponse
import com.garlevio.bojafarmstayhotel.model.room.FacilityResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Payload of PayNowResponse: the booking and its facilities.
 */
class PayloadPayLoadResponse {
    @SerializedName("booking")
    @Expose
    var booking: BookingResponse? = null

    @SerializedName("facility")
    @Expose
    var facility: ArrayList<FacilityResponse>? = null
}
