/*
 * Gson model of one voucher offered to the guest, with its code, name, type, value, description
 * and expiry all kept as strings that default to empty.
 */
package com.garlevio.bojafarmstayhotel.model.room

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PayloadVoucherResponse {
    /**
     * canBeCombine is text, not a boolean, so callers must compare it against the flag value the
     * server sends.
     */
    @SerializedName("canBeCombine")
    @Expose
    var canBeCombine : String? = ""

    @SerializedName("discountType")
    @Expose
    var discountType : String? = ""

    @SerializedName("discSebelumnya")
    @Expose
    var discSebelumnya : String? = ""

    @SerializedName("discountCode")
    @Expose
    var discountCode : String? = ""

    @SerializedName("discountName")
    @Expose
    var discountName : String? = ""

    @SerializedName("value")
    @Expose
    var value : String? = ""

    @SerializedName("desc")
    @Expose
    var desc : String? = ""

    @SerializedName("exp")
    @Expose
    var exp : String? = ""
}
