/*
 * Body of DetailUpComingResponse, mirroring the ongoing payload but holding an UpComingResponse;
 * the include and summaryOfCharges lists stay null, not empty, when absent.
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.garlevio.bojafarmstayhotel.model.room.IncludeResponse
import com.garlevio.bojafarmstayhotel.model.room.SummaryOfChargesResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PayloadDetailUpComingResponse {

    @Expose
    @SerializedName("upComing")
    var upComing: UpComingResponse? = null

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
     * total defaults to 0, so a missing total reads the same as a zero total.
     */
    @Expose
    @SerializedName("total")
    var total: Int? = 0

}
