package com.garlevio.bojafarmstayhotel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One Wi-Fi network: its name and password.
 */
class PayloadWifiResponse {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("password")
    @Expose
    var password: String? = null
}
