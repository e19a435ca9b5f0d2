/*
 * Gson maps one booking record: codes, dates, room and person counts, the orderer's contact
 * fields, member and payment details, the total and the status.
 */
package com.garlevio.bojafarmstayhotel.model.room

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BookingResponse {
    @SerializedName("bookingCode")
    @Expose
    var bookingCode: String? = null

    @SerializedName("bookingDate")
    @Expose
    var bookingDate: String? = null

    @SerializedName("kodeHotel")
    @Expose
    var kodeHotel: String? = null

    /**
     * Dates are kept as raw strings, and nothing here parses or checks their format.
     */
    @SerializedName("checkinDate")
    @Expose
    var checkinDate: String? = null

    @SerializedName("checkoutDate")
    @Expose
    var checkoutDate: String? = null

    /**
     * qtyRoom is a String while qtyPerson is an Int, so the two counts need different handling
     * when read.
     */
    @SerializedName("qtyRoom")
    @Expose
    var qtyRoom: String? = null

    @SerializedName("qtyPerson")
    @Expose
    var qtyPerson: Int? = 0

    @SerializedName("orderName")
    @Expose
    var orderName: String? = null

    @SerializedName("orderEmail")
    @Expose
    var orderEmail: String? = null

    @SerializedName("orderTelp")
    @Expose
    var orderTelp: String? = null

    @SerializedName("orderAddress")
    @Expose
    var orderAddress: String? = null

    @SerializedName("memberId")
    @Expose
    var memberId: String? = null

    @SerializedName("vaCode")
    @Expose
    var vaCode: String? = null

    /**
     * total defaults to 0 when the key is absent, and a fractional total fails Int parsing.
     */
    @SerializedName("total")
    @Expose
    var total: Int? = 0

    @SerializedName("methodPayment")
    @Expose
    var methodPayment: String? = null

    @SerializedName("bookingStatus")
    @Expose
    var bookingStatus: String? = null
}
