package com.garlevio.bojafarmstayhotel.model.room

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One line of a guest service: name, unit price, quantity and net amount (all text).
 */
class ServiceDetailResponse {
    @SerializedName("serviceName")
    @Expose
    var serviceName: String? = null

    @SerializedName("pricePerUnit")
    @Expose
    var pricePerUnit: String? = null

    @SerializedName("quantity")
    @Expose
    var quantity: String? = null

    @SerializedName("net")
    @Expose
    var net: String? = null
}
