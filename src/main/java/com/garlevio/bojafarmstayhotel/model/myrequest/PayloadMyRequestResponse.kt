/*
 * Describes one request: its room, order code, amounts and payment details, plus nested service
 * lines and date groups. It serves as the payload of both the single and the list reply, so a
 * change here affects both.
 */
package com.garlevio.bojafarmstayhotel.model.myrequest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PayloadMyRequestResponse {

    @SerializedName("id")
    @Expose
    var id: Int? = 0

    @SerializedName("dates")
    @Expose
    var dates: String? = ""

    @SerializedName("kodeOrder")
    @Expose
    var kodeOrder: String? = ""

    @SerializedName("roomNumber")
    @Expose
    var roomNumber: String? = ""

    @SerializedName("idRoom")
    @Expose
    var idRoom: String? = ""

    @SerializedName("kategori")
    @Expose
    var kategori: String? = ""

    @SerializedName("status")
    @Expose
    var status: String? = ""

    /**
     * Subtotal, voucher, totalTax, totalService and total are strings, so any sum needs parsing
     * first, and each defaults to "0" when its key is absent.
     */
    @SerializedName("subtotal")
    @Expose
    var subtotal: String? = "0"

    @SerializedName("voucher")
    @Expose
    var voucher: String? = "0"

    @SerializedName("totalTax")
    @Expose
    var totalTax: String? = "0"

    @SerializedName("totalService")
    @Expose
    var totalService: String? = "0"

    @SerializedName("vaCode")
    @Expose
    var vaCode: String? = ""

    /**
     * Unlike most strings here, which start empty, payment date and type start as null.
     */
    @SerializedName("paymentDate")
    @Expose
    var paymentDate: String? = null

    @SerializedName("paymentType")
    @Expose
    var paymentType: String? = null

    @SerializedName("expired")
    @Expose
    var expired: String? = ""

    @SerializedName("total")
    @Expose
    var total: String? = "0"

    @SerializedName("jumlahMyRequest")
    @Expose
    var jumlahMyRequest: String? = "0"

    @SerializedName("myRequest")
    @Expose
    var myRequest: ArrayList<MyRequestModel>? = null

    @SerializedName("data")
    @Expose
    var data: ArrayList<DataModel>? = null

}
