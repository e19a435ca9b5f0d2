/*
 * Gson model of a room's booking detail: nested booking data, a facility list, the applied
 * vouchers and per-date summaryOfCharges entries, plus totals and policy text. The objects and
 * lists start as null and must be null-checked before use.
 */
package com.garlevio.bojafarmstayhotel.model.room

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class RoomDetailResponse {
    @SerializedName("bookingDetail")
    @Expose
    var bookingDetail : BookingDetailResponse? = null

    @SerializedName("facility")
    @Expose
    var facility : ArrayList<FacilityResponse>? = null

    @SerializedName("guest")
    @Expose
    var guest : String? = null

    @SerializedName("image")
    @Expose
    var image : String? = null

    @SerializedName("listVoucher")
    @Expose
    var listVoucher : ListVoucherResponse? = null

    /**
     * Each entry pairs a dates string with an Int price.
     */
    @SerializedName("summaryOfCharges")
    @Expose
    var summaryOfCharges : ArrayList<SummaryOfChargesResponse>? = null

    /**
     * totalMalam and totalRoom default to "0", so a reply missing these keys reads as zero rather
     * than blank.
     */
    @SerializedName("totalMalam")
    @Expose
    var totalMalam : String? = "0"

    @SerializedName("totalRoom")
    @Expose
    var totalRoom : String? = "0"

    @SerializedName("canBeCombine")
    @Expose
    var canBeCombine : String? = ""

    @SerializedName("kebijakanPembatalan")
    @Expose
    var kebijakanPembatalan : String? = ""

    @SerializedName("room")
    @Expose
    var room : String? = ""

    @SerializedName("totalSocAfterDisc")
    @Expose
    var totalSocAfterDisc : String? = ""

    @SerializedName("stayInformation")
    @Expose
    var stayInformation : String? = ""

    @SerializedName("totalSoc")
    @Expose
    var totalSoc : String? = ""
}
