/*
 * Gson model of the vouchers on a booking: the DiscListResponse items plus their total discount as
 * text.
 */
package com.garlevio.bojafarmstayhotel.model.room

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ListVoucherResponse {
    @SerializedName("discList")
    @Expose
    var discList : ArrayList<DiscListResponse>? = null

    @SerializedName("totalDisc")
    @Expose
    var totalDisc : String? = ""
}
