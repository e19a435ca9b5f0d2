/*
 * Payload of a restaurant detail reply: the item and price data plus webview, room number and user
 * id strings; the numeric id defaults to 0.
 */
package com.garlevio.bojafarmstayhotel.model.detailresto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PayloadDetailResto {
    @Expose
    @SerializedName("data")
    var data: DataDetailRestoResponse? = null

    @Expose
    @SerializedName("webview")
    var webview: String? = null

    @Expose
    @SerializedName("id")
    var id: Int? = 0

    @Expose
    @SerializedName("roomNumber")
    var roomNumber: String? = null

    @Expose
    @SerializedName("userId")
    var userId: String? = null
}
