/*
 * Pairs a PayloadPayLoadResponse, from the parent model package rather than service, with a
 * StatusResponse; either is null when its JSON key is absent.
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.garlevio.bojafarmstayhotel.model.PayloadPayLoadResponse
import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PayNowResponse {
    @Expose
    @SerializedName("payload")
    var payload: PayloadPayLoadResponse? = null

    @Expose
    @SerializedName("status")
    var status: StatusResponse? = null

}
