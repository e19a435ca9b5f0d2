/*
 * Gson maps one discount entry whose name, type and value are all strings defaulting to empty, so
 * value arrives as text.
 */
package com.garlevio.bojafarmstayhotel.model.room

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DiscListResponse {
    @SerializedName("discName")
    @Expose
    var discName: String? = ""

    @SerializedName("discType")
    @Expose
    var discType: String? = ""

    @SerializedName("value")
    @Expose
    var value: String? = ""
}
