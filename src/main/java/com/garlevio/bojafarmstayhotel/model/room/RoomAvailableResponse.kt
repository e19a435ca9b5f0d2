/*
 * Gson model of one room type from an availability reply, with image, name, capacity, stock, base
 * price and discount details.
 */
package com.garlevio.bojafarmstayhotel.model.room

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RoomAvailableResponse {
    @SerializedName("image")
    @Expose
    var image : String? = null

    @SerializedName("room")
    @Expose
    var room : String? = null

    @SerializedName("roomId")
    @Expose
    var roomId : Int? = 0

    @SerializedName("bigSale")
    @Expose
    var bigSale : String? = ""

    @SerializedName("capacity")
    @Expose
    var capacity : Int? = 0

    @SerializedName("stock")
    @Expose
    var stock : Int? = 0

    /**
     * price is an Int defaulting to 0, while priceAfterDisc and disc are strings defaulting to
     * empty, so comparing the two prices needs a conversion first.
     */
    @SerializedName("price")
    @Expose
    var price : Int? = 0

    @SerializedName("priceAfterDisc")
    @Expose
    var priceAfterDisc : String? = ""

    @SerializedName("disc")
    @Expose
    var disc : String? = ""

    @SerializedName("discCode")
    @Expose
    var discCode : String? = ""

    @SerializedName("type")
    @Expose
    var type : String? = ""

    @SerializedName("typeDisc")
    @Expose
    var typeDisc : String? = ""
}
