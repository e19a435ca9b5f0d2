package com.garlevio.bojafarmstayhotel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer to customerData; only the status is read.
 */
class TokenResponse {
    @SerializedName("status")
    @Expose
    var status: StatusResponse? = null
}
