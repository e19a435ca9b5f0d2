/*
 * Pairs a PayloadDetailUpComingResponse with a StatusResponse from one JSON response; each is null
 * when its key is absent.
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DetailUpComingResponse {
    @Expose
    @SerializedName("payload")
    var payload: PayloadDetailUpComingResponse? = null

    @Expose
    @SerializedName("status")
    var status: StatusResponse? = null

}
