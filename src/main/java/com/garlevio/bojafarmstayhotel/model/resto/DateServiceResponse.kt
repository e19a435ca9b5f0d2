/*
 * Gson maps a service entry with an id, a name and one ServiceHoursResponse for each weekday key
 * from mon to sun.
 */
package com.garlevio.bojafarmstayhotel.model.resto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DateServiceResponse {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    /**
     * Each day field stays null when its key is missing, so every day must be checked on its own
     * before its periods are read.
     */
    @SerializedName("mon")
    @Expose
    var mon: ServiceHoursResponse? = null

    @SerializedName("tue")
    @Expose
    var tue: ServiceHoursResponse? = null

    @SerializedName("wed")
    @Expose
    var wed: ServiceHoursResponse? = null

    @SerializedName("thu")
    @Expose
    var thu: ServiceHoursResponse? = null

    @SerializedName("fri")
    @Expose
    var fri: ServiceHoursResponse? = null

    @SerializedName("sat")
    @Expose
    var sat: ServiceHoursResponse? = null

    @SerializedName("sun")
    @Expose
    var sun: ServiceHoursResponse? = null
}
