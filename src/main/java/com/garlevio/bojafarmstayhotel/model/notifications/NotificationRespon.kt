/*
 * Same shape as CategoryNotficationResponse, with a PayloadNotification list and a status, kept
 * from shrinking, and the list null when absent.
 */
package com.garlevio.bojafarmstayhotel.model.notifications

import androidx.annotation.Keep
import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class NotificationRespon {

    @SerializedName("payload")
    @Expose
    var payload: ArrayList<PayloadNotification>? = null

    @SerializedName("status")
    @Expose
    var status: StatusResponse? = null

}
