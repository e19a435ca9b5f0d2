/*
 * Body of DetailOnGoingResponse: the OnGoingResponse record plus its include items and
 * summaryOfCharges lines from the room package, and a guest string.
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.garlevio.bojafarmstayhotel.model.room.IncludeResponse
import com.garlevio.bojafarmstayhotel.model.room.SummaryOfChargesResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PayloadDetailOnGoingResponse {

    @Expose
    @SerializedName("onGoing")
    var onGoing: OnGoingResponse? = null

    @Expose
    @SerializedName("include")
    var include: ArrayList<IncludeResponse>? = null

    @Expose
    @SerializedName("guest")
    var guest: String? = null

    @Expose
    @SerializedName("summaryOfCharges")
    var summaryOfCharges: ArrayList<SummaryOfChargesResponse>? = null

    /**
     * total is an Int defaulting to 0 and is read as sent; it is not recomputed from
     * summaryOfCharges.
     */
    @Expose
    @SerializedName("total")
    var total: Int? = 0

}
