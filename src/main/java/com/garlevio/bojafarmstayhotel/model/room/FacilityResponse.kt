/*
 * Holds one facility name parsed by Gson from the facilityName key, which is null when absent.
 */
package com.garlevio.bojafarmstayhotel.model.room

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FacilityResponse {
    @SerializedName("facilityName")
    @Expose
    var facilityName: String? = null
}
