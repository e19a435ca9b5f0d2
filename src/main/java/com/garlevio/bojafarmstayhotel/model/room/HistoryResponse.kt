/*
 * Gson wrapper for a history reply: a list of PayloadResponse entries plus a StatusResponse, both
 * left null when their keys are absent.
 */
package com.garlevio.bojafarmstayhotel.model.room

import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class HistoryResponse {
    @SerializedName("payload")
    @Expose
    var payload : ArrayList<PayloadResponse>? = null

    @SerializedName("status")
    @Expose
    var status : StatusResponse? = null
}
