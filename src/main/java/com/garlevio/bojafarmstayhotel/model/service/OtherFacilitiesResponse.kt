package com.garlevio.bojafarmstayhotel.model.service

import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Payload is the list of facilities; it is null when the key is missing.
 */
class OtherFacilitiesResponse {
    @Expose
    @SerializedName("payload")
    var payload: ArrayList<OnGoingOthersResponse>? = null

    @Expose
    @SerializedName("status")
    var status: StatusResponse? = null

}
