package com.garlevio.bojafarmstayhotel.model.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The login: user id, access token and its expiry (yyyy-MM-dd HH:mm:ss), stored in the
 * "userLogin" preferences.
 */
class UserLoginResponse {
    @SerializedName("userId")
    @Expose
    var userId: String? = null

    @SerializedName("accessToken")
    @Expose
    var accessToken: String? = null

    @SerializedName("expired")
    @Expose
    var expired: String? = null
}
