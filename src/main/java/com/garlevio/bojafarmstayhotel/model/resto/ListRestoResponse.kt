/*
 * Wraps a status with a list of PayloadRestoResponse, unlike RestoResponse, which carries a single
 * payload under the same key.
 */
package com.garlevio.bojafarmstayhotel.model.resto

import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListRestoResponse {
    @SerializedName("status")
    @Expose
    var status: StatusResponse? = null

    @SerializedName("payload")
    @Expose
    var payload: ArrayList<PayloadRestoResponse>? = null
}
