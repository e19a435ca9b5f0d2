package com.garlevio.bojafarmstayhotel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The "status" part of every response envelope; statusCode "000" means success.
 */
class StatusResponse {
    @SerializedName("statusCode")
    @Expose
    var statusCode: String? = null

    @SerializedName("statusDesc")
    @Expose
    var statusDesc: String? = null
}
