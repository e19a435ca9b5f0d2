/*
 * Gson model for an upload reply that pairs a payload object with a status object; each stays null
 * when its key is absent.
 */
package com.garlevio.bojafarmstayhotel.model.chat

import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadFile {
    @Expose
    @SerializedName("payload")
    var payload: PayloadResponse? = null

    @Expose
    @SerializedName("status")
    var status: StatusResponse? = null
}
