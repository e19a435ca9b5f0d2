package com.garlevio.bojafarmstayhotel.model.service

import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Payload is a list whose elements may themselves be null, so each item needs a null check.
 */
class OtherFacilitiesResponse {
    @Expose
    @SerializedName("payload")
    var payload: ArrayList<OnGoingOthersResponse?>? = null

    @Expose
    @SerializedName("status")
    var status: StatusResponse? = null

}
