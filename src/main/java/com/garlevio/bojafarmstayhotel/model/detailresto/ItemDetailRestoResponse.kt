/*
 * One item in a restaurant detail reply, filled by Gson from JSON keys matching the serialized
 * names. Text fields start null and numeric fields start at 0. These starting values remain when
 * the JSON omits a key, but a JSON null still sets the field to null because every type is
 * nullable.
 */
package com.garlevio.bojafarmstayhotel.model.detailresto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemDetailRestoResponse {
    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("modifiers")
    var modifiers: String? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("photos")
    var photos: String? = null

    @Expose
    @SerializedName("specifications")
    var specifications: String? = null

    /**
     * The numeric fields are Int, so a fractional JSON value such as 1.5 makes Gson throw.
     */
    @Expose
    @SerializedName("service")
    var service: Int? = 0

    @Expose
    @SerializedName("serviceId")
    var serviceId: Int? = 0

    @Expose
    @SerializedName("serviceValue")
    var serviceValue: Int? = 0

    @Expose
    @SerializedName("index")
    var index: Int? = 0

    @Expose
    @SerializedName("tax")
    var tax: Int? = 0

    @Expose
    @SerializedName("taxId")
    var taxId: Int? = 0

    @Expose
    @SerializedName("taxValue")
    var taxValue: Int? = 0

    @Expose
    @SerializedName("price")
    var price: Int? = 0

    @Expose
    @SerializedName("quantity")
    var quantity: Int? = 0
}
