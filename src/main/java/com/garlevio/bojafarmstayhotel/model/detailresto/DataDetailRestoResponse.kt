/*
 * Data block of a restaurant detail reply: a list of items and a price object, each null when
 * absent.
 */
package com.garlevio.bojafarmstayhotel.model.detailresto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DataDetailRestoResponse {
    @Expose
    @SerializedName("items")
    var items: ArrayList<ItemDetailRestoResponse>? = null

    @Expose
    @SerializedName("price")
    var price: PriceDetailRestoResponse? = null
}
