/*
 * Gson decodes only the status object from a profile-update reply, and it skips any other JSON
 * keys.
 */
package com.garlevio.bojafarmstayhotel.model.updateprofile

import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateProfileResponse {
    @SerializedName("status")
    @Expose
    var status: StatusResponse? = null
}
