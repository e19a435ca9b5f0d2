/*
 * Gson pairs a status object with a single PayloadResponse object rather than a list. Each field
 * stays null when its key is absent.
 */
package com.garlevio.bojafarmstayhotel.model.updateprofile

import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VerifyPasswordResponse {

    @SerializedName("status")
    @Expose
    var status: StatusResponse? = null

    @SerializedName("payload")
    @Expose
    var payload: PayloadResponse? = null
}
