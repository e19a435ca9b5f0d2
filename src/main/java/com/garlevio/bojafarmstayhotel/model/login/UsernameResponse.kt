/*
 * Has the same two fields and keep rule as PasswordResponse: Gson sets payload and status by JSON
 * key, and each stays null when its key is missing.
 */
package com.garlevio.bojafarmstayhotel.model.login

import androidx.annotation.Keep
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class UsernameResponse {

    @SerializedName("payload")
    @Expose
    var payload: PayloadResponse? = null

    @SerializedName("status")
    @Expose
    var status: StatusResponse? = null
}
