package com.garlevio.bojafarmstayhotel.model.notifications

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One notification: its text, its date and its category.
 */
class PayloadNotification {
    @SerializedName("content")
    @Expose
    var content: String? = null

    @SerializedName("cdate")
    @Expose
    var cdate: String? = null

    @SerializedName("category")
    @Expose
    var category: String? = null
}
