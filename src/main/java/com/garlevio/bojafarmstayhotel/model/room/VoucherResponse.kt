/*
 * Gson wrapper for a voucher-list reply: PayloadVoucherResponse items plus a StatusResponse, both
 * null when their keys are absent.
 */
package com.garlevio.bojafarmstayhotel.model.room

import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class VoucherResponse {
    @SerializedName("payload")
    @Expose
    var payload : ArrayList<PayloadVoucherResponse>? = null

    @SerializedName("status")
    @Expose
    var status : StatusResponse? = null
}
