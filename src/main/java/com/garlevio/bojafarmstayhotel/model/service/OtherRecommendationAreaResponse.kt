/*
 * Pairs a PayloadOthersResponse payload, the same type OtherResponse uses, with a StatusResponse;
 * both fields are null when their keys are absent.
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OtherRecommendationAreaResponse {
    @Expose
    @SerializedName("payload")
    var payload: PayloadOthersResponse? = null

    @Expose
    @SerializedName("status")
    var status: StatusResponse? = null

}
