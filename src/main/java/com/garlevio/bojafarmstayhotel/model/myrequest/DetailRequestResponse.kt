/*
 * Reply that carries a single PayloadMyRequestResponse plus a status, where MyRequestResponse
 * carries a list of them, and Gson maps both by key.
 */
package com.garlevio.bojafarmstayhotel.model.myrequest

import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DetailRequestResponse {

    @SerializedName("payload")
    @Expose
    var payload: PayloadMyRequestResponse? = null

    @SerializedName("status")
    @Expose
    var status: StatusResponse? = null
}
