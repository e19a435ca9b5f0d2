/*
 * Groups order items under one date string, and Gson fills both from the "date" and "item" keys.
 */
package com.garlevio.bojafarmstayhotel.model.myrequest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DataModel {

    @SerializedName("date")
    @Expose
    var date: String? = null

    @SerializedName("item")
    @Expose
    var item: ArrayList<ItemModel>? = null

}
