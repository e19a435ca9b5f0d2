/*
 * Holds one day's entry from DateServiceResponse: a period type string and a list of
 * PeriodsResponse, both null when absent.
 */
package com.garlevio.bojafarmstayhotel.model.resto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ServiceHoursResponse {
    @SerializedName("openPeriodType")
    @Expose
    var openPeriodType: String? = null

    @SerializedName("periods")
    @Expose
    var periods: ArrayList<PeriodsResponse>? = null
}
