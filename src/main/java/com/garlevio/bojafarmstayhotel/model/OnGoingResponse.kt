package com.garlevio.bojafarmstayhotel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer to onGoing as the services tab reads it: a list whose first entry is shown as the request
 * count. Not the same class as model.service.OnGoingResponse.
 */
class OnGoingResponse {
    @SerializedName("payload")
    @Expose
    var payload: ArrayList<String>? = null
}
