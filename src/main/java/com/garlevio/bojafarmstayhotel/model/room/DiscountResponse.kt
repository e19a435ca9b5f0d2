/*
 * Holds a single discCode string parsed by Gson, which is null when the key is absent.
 */
package com.garlevio.bojafarmstayhotel.model.room

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DiscountResponse {
    @SerializedName("discCode")
    @Expose
    var discCode: String? = null
}
