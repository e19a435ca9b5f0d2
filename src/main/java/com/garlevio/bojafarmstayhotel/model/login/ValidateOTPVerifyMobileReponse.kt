package com.garlevio.bojafarmstayhotel.model.login

import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer to the reset-password OTP check; only the status is read.
 */
class ValidateOTPVerifyMobileReponse {
    @SerializedName("status")
    @Expose
    var status: StatusResponse? = null
}
