/*
 * One order line inside a date group, holding order code, category and status as strings that stay
 * null when absent.
 */
package com.garlevio.bojafarmstayhotel.model.myrequest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemModel {

    @SerializedName("kodeOrder")
    @Expose
    var kodeOrder: String? = null

    @SerializedName("kategori")
    @Expose
    var kategori: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

}
