/*
 * Gson maps one booking detail line: a booking code, detail and room ids, a price and a list of
 * SummaryOfChargesResponse entries.
 */
package com.garlevio.bojafarmstayhotel.model.room

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BookingDetailResponse {
    @SerializedName("bookingCode")
    @Expose
    var bookingCode: String? = null

    @SerializedName("idDetail")
    @Expose
    var idDetail: Int? = 0

    @SerializedName("roomId")
    @Expose
    var roomId: String? = null

    @SerializedName("dataSoc")
    @Expose
    var dataSoc: String? = null

    @SerializedName("price")
    @Expose
    var price: Int? = 0

    @SerializedName("summaryOfCharges")
    @Expose
    var summaryOfCharges: ArrayList<SummaryOfChargesResponse>? = null

    /**
     * room is an Int here while roomId is a String, and the two come from separate JSON keys.
     */
    @SerializedName("room")
    @Expose
    var room: Int? = 0
}
