/*
 * Gson model of one facility included with a room, holding its ids, name, category and icon as
 * text, each an empty string when its key is missing.
 */
package com.garlevio.bojafarmstayhotel.model.room

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class IncludeResponse {
    @SerializedName("id")
    @Expose
    var id : String? = ""

    @SerializedName("idFacility")
    @Expose
    var idFacility : String? = ""

    @SerializedName("facilityName")
    @Expose
    var facilityName : String? = ""

    @SerializedName("kategoriFasilitas")
    @Expose
    var kategoriFasilitas : String? = ""

    @SerializedName("iconFasilitas")
    @Expose
    var iconFasilitas : String? = ""
}
