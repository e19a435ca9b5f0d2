/*
 * Gson model of one guest service charge, holding its ids, guest and room, pricing, tax, payment
 * and breakfast fields, plus an optional list of ServiceDetailResponse items. Every field has a
 * default value, so the class gets a no-argument constructor. As a result, a key missing from the
 * JSON keeps its initial value, while an explicit JSON null replaces it.
 */
package com.garlevio.bojafarmstayhotel.model.room

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class GuestServiceResponse {
    /**
     * The first four fields start as null and the rest as text, so a missing key shows as null
     * here but as an empty string below.
     */
    @SerializedName("drr")
    @Expose
    var drr : String? = null

    @SerializedName("serviceDetails")
    @Expose
    var serviceDetails : ArrayList<ServiceDetailResponse>? = null

    @SerializedName("taxStatus")
    @Expose
    var taxStatus : String? = null

    @SerializedName("type")
    @Expose
    var type : String? = null

    /**
     * Amounts and counts such as pricePerUnit, quantity, net and tax arrive as text and need
     * parsing before any arithmetic.
     */
    @SerializedName("pricePerUnit")
    @Expose
    var pricePerUnit : String? = ""

    @SerializedName("roomNumber")
    @Expose
    var roomNumber : String? = ""

    @SerializedName("description")
    @Expose
    var description : String? = ""

    @SerializedName("guestName")
    @Expose
    var guestName : String? = ""

    @SerializedName("paymentType")
    @Expose
    var paymentType : String? = ""

    @SerializedName("reffNo")
    @Expose
    var reffNo : String? = ""

    @SerializedName("paymentId")
    @Expose
    var paymentId : String? = ""

    @SerializedName("id")
    @Expose
    var id : String? = ""

    @SerializedName("serviceId")
    @Expose
    var serviceId : String? = ""

    @SerializedName("net")
    @Expose
    var net : String? = ""

    @SerializedName("guestId")
    @Expose
    var guestId : String? = ""

    @SerializedName("quantity")
    @Expose
    var quantity : String? = ""

    /**
     * Only billNo defaults to a dash, so a reply without it shows "-" rather than a blank.
     */
    @SerializedName("billNo")
    @Expose
    var billNo : String? = "-"

    @SerializedName("breakfastNet")
    @Expose
    var breakfastNet : String? = ""

    @SerializedName("merchant")
    @Expose
    var merchant : String? = ""

    @SerializedName("tax")
    @Expose
    var tax : String? = ""

    @SerializedName("coaCode")
    @Expose
    var coaCode : String? = ""

    @SerializedName("serviceName")
    @Expose
    var serviceName : String? = ""

    @SerializedName("reservationDetailId")
    @Expose
    var reservationDetailId : String? = ""

    @SerializedName("companyId")
    @Expose
    var companyId : String? = ""

    @SerializedName("breakfastService")
    @Expose
    var breakfastService : String? = ""

    @SerializedName("cdate")
    @Expose
    var cdate : String? = ""

    @SerializedName("service")
    @Expose
    var service : String? = ""

    @SerializedName("breakfastTax")
    @Expose
    var breakfastTax : String? = ""

    @SerializedName("status")
    @Expose
    var status : String? = ""
}
