package com.garlevio.bojafarmstayhotel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer to callWithUS: the payload is the front-desk phone number.
 */
class ResponseTripsOnline {
    @SerializedName("payload")
    @Expose
    var payload: String? = null
}
