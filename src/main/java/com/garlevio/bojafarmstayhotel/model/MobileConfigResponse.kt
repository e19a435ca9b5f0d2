package com.garlevio.bojafarmstayhotel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer to mobileConfig; the payload is only logged.
 */
class MobileConfigResponse {
    @SerializedName("payload")
    @Expose
    var payload: PayloadResponse? = null
}
