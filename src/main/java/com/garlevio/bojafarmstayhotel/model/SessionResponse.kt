package com.garlevio.bojafarmstayhotel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The "session" part of a request or response: the user id and a UTC timestamp
 * (yyyy-MM-dd HH:mm:ss).
 */
class SessionResponse {
    @SerializedName("userId")
    @Expose
    var userId: String? = null

    @SerializedName("timestamp")
    @Expose
    var timestamp: String? = null
}
