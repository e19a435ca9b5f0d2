/*
 * Reply that lists many PayloadMyRequestResponse entries with a status; a missing "payload" key
 * leaves the list null, not empty.
 */
package com.garlevio.bojafarmstayhotel.model.myrequest

import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MyRequestResponse {

    @SerializedName("payload")
    @Expose
    var payload: ArrayList<PayloadMyRequestResponse>? = null

    @SerializedName("status")
    @Expose
    var status: StatusResponse? = null
}
