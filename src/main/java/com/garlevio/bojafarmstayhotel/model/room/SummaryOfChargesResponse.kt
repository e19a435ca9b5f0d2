/*
 * Gson model of one charge line: a dates string and an Int price that defaults to 0.
 */
package com.garlevio.bojafarmstayhotel.model.room

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SummaryOfChargesResponse {
    @SerializedName("dates")
    @Expose
    var dates : String? = null

    @SerializedName("price")
    @Expose
    var price : Int? = 0
}
