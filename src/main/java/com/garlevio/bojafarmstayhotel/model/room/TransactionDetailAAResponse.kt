package com.garlevio.bojafarmstayhotel.model.room

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One folio of an account-activity bill with its guest services.
 */
class TransactionDetailAAResponse {
    @SerializedName("billNo")
    @Expose
    var billNo: String? = null

    @SerializedName("guestServices")
    @Expose
    var guestServices: ArrayList<GuestServiceResponse>? = null

    @SerializedName("balance")
    @Expose
    var balance: String? = null

    @SerializedName("cashier")
    @Expose
    var cashier: String? = null
}
