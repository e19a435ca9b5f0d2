/*
 * Top level of a restaurant detail reply: a payload holding the data block, beside a status
 * object, each null when absent.
 */
package com.garlevio.bojafarmstayhotel.model.detailresto

import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DetailRestoResponse {
    @Expose
    @SerializedName("payload")
    var payload: PayloadDetailResto? = null

    @Expose
    @SerializedName("status")
    var status: StatusResponse? = null
}
