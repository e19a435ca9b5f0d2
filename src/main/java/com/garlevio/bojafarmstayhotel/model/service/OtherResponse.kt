/*
 * Same shape as OtherRecommendationAreaResponse: a PayloadOthersResponse payload and a
 * StatusResponse, each left null when its key is missing.
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OtherResponse {

    @Expose
    @SerializedName("payload")
    var payload: PayloadOthersResponse? = null

    @Expose
    @SerializedName("status")
    var status: StatusResponse? = null

}
