/*
 * Gson maps one menu category onto these fields by their serialized keys and nests its
 * ItemsResponse entries under items.
 */
package com.garlevio.bojafarmstayhotel.model.resto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CategoriesResponse {
    @SerializedName("availableStatus")
    @Expose
    var availableStatus: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("items")
    @Expose
    var items: ArrayList<ItemsResponse>? = null

    /**
     * Stays 0 when the key is absent from the JSON.
     */
    @SerializedName("sequence")
    @Expose
    var sequence: Int? = 0
}
