/*
 * Gson fills these three currency fields from JSON, and any key absent from the input keeps the
 * default set here.
 */
package com.garlevio.bojafarmstayhotel.model.resto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CurrencyResponse {
    @SerializedName("exponent")
    @Expose
    var exponent: Int? = 0

    @SerializedName("symbol")
    @Expose
    var symbol: String? = "Rp"

    @SerializedName("code")
    @Expose
    var code: String? = ""
}
