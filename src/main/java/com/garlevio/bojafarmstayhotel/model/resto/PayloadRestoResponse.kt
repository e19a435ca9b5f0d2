/*
 * Gson maps one payload: code and name default to empty strings, currency maps to
 * CurrencyResponse, and sections maps to a list of SectionResponse.
 */
package com.garlevio.bojafarmstayhotel.model.resto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PayloadRestoResponse {
    @SerializedName("code")
    @Expose
    var code: String? = ""

    @SerializedName("name")
    @Expose
    var name: String? = ""

    @SerializedName("currency")
    @Expose
    var currency: CurrencyResponse? = null

    @SerializedName("sections")
    @Expose
    var sections: ArrayList<SectionResponse>? = null
}
