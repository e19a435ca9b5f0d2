package com.garlevio.bojafarmstayhotel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer to the reset-password OTP check: the session carries the user id to reset.
 */
class ResetPasswordResponse {
    @SerializedName("session")
    @Expose
    var session: SessionResponse? = null

    @SerializedName("status")
    @Expose
    var status: StatusResponse? = null
}
