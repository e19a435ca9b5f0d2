package com.garlevio.bojafarmstayhotel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer to getRoomNumber as the services screen reads it: one payload entry per room.
 */
class ResponseTripsArray {
    @SerializedName("payload")
    @Expose
    var payload: ArrayList<PayloadResponse>? = null
}
