/*
 * Reply that holds a list of notification payloads plus a status; Gson fills both by key, and
 * @Keep guards the class from shrinking.
 */
package com.garlevio.bojafarmstayhotel.model.notifications

import androidx.annotation.Keep
import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class CategoryNotficationResponse {

    @SerializedName("payload")
    @Expose
    var payload: ArrayList<PayloadNotification>? = null

    @SerializedName("status")
    @Expose
    var status: StatusResponse? = null

}
