/*
 * Pairs a status with one PayloadRestoResponse, and the payload stays null when the JSON omits it
 * or sets it to null.
 */
package com.garlevio.bojafarmstayhotel.model.resto

import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RestoResponse {
    @SerializedName("status")
    @Expose
    var status: StatusResponse? = null

    @SerializedName("payload")
    @Expose
    var payload: PayloadRestoResponse? = null
}
