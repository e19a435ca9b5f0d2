/*
 * Gson maps one account activity record with id, dates, room, period, poin and rate fields, each
 * defaulted so that an absent key leaves a non-null value.
 */
package com.garlevio.bojafarmstayhotel.model.room

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AccountActivity {
    @SerializedName("id")
    @Expose
    var id: Int? = 0

    @SerializedName("dates")
    @Expose
    var dates: String? = ""

    @SerializedName("room")
    @Expose
    var room: String? = ""

    @SerializedName("period")
    @Expose
    var period: String? = ""

    @SerializedName("poin")
    @Expose
    var poin: Int? = 0

    @SerializedName("rate")
    @Expose
    var rate: Double? = 0.0
}
