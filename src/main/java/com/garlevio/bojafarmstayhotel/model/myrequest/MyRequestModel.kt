/*
 * One ordered service line, where id, quantity and price are nullable ints that start at 0, so a
 * reply missing those keys still reads as zero.
 */
package com.garlevio.bojafarmstayhotel.model.myrequest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MyRequestModel {

    @SerializedName("idOrderDetail")
    @Expose
    var idOrderDetail: Int? = 0

    @SerializedName("qty")
    @Expose
    var qty: Int? = 0

    @SerializedName("harga")
    @Expose
    var harga: Int? = 0

    @SerializedName("kodeOrder")
    @Expose
    var kodeOrder: String? = null

    @SerializedName("namaService")
    @Expose
    var namaService: String? = null

}
