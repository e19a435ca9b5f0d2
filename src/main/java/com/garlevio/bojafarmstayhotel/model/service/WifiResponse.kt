/*
 * Gson pairs a status object with a list of PayloadWifiResponse items. Both fields stay null when
 * their key is missing from the JSON.
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.garlevio.bojafarmstayhotel.model.PayloadWifiResponse
import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WifiResponse {

    @SerializedName("status")
    @Expose
    var status: StatusResponse? = null

    @SerializedName("payload")
    @Expose
    var payload: ArrayList<PayloadWifiResponse>? = null
}
