/*
 * Gson maps one menu item onto these fields. Categories hold lists of it, and each item carries
 * its own price, tax and service figures plus a quantity.
 */
package com.garlevio.bojafarmstayhotel.model.resto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemsResponse {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("availableStatus")
    @Expose
    var availableStatus: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    /**
     * photos and modifierGroups are arrays of strings, so a JSON array of objects under these keys
     * fails to parse.
     */
    @SerializedName("photos")
    @Expose
    var photos: Array<String>? = null

    @SerializedName("sequence")
    @Expose
    var sequence: Int? = 0

    /**
     * The numeric fields are Int, so a fractional value in the JSON fails parsing, and an absent
     * key leaves 0.
     */
    @SerializedName("price")
    @Expose
    var price: Int? = 0

    @SerializedName("service")
    @Expose
    var service: Int? = 0

    @SerializedName("serviceId")
    @Expose
    var serviceId: Int? = 0

    @SerializedName("tax")
    @Expose
    var tax: Int? = 0

    @SerializedName("taxId")
    @Expose
    var taxId: Int? = 0

    @SerializedName("modifierGroups")
    @Expose
    var modifierGroups: Array<String>? = null

    @SerializedName("quantity")
    @Expose
    var quantity: Int? = 0

    @SerializedName("specifications")
    @Expose
    var specifications: String? = ""

    @SerializedName("modifiers")
    @Expose
    var modifiers: String? = ""
}
