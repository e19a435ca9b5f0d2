package com.garlevio.bojafarmstayhotel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Result of ErrorUtils.parseErrorList: the server message and its success flag.
 */
class BaseResponseList(
    @SerializedName("message")
    @Expose
    var message: String? = null,

    @SerializedName("success")
    @Expose
    var status: Boolean? = null
)
