package com.garlevio.bojafarmstayhotel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Result of ErrorUtils.parseError: the server message and its status flag.
 */
class BaseResponse(
    @SerializedName("data")
    @Expose
    var data: Any? = null,

    @SerializedName("message")
    @Expose
    var message: String? = null,

    @SerializedName("status")
    @Expose
    var status: Boolean? = null
)
