/*
 * Holds four charge figures as strings, so arithmetic needs parsing first; each defaults to ""
 * when its key is absent.
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DataTaxResponse {
    @Expose
    @SerializedName("gross")
    var gross: String? = ""

    @Expose
    @SerializedName("service")
    var service: String? = ""

    @Expose
    @SerializedName("tax")
    var tax: String? = ""

    @Expose
    @SerializedName("net")
    var net: String? = ""

}
