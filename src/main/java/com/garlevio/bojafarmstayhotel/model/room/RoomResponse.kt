package com.garlevio.bojafarmstayhotel.model.room

import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.StatusResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson wrapper for a response that carries a single payload object plus a status. The detail-folio
 * answer (getDetailAA) also carries a numeric code and the transactions as data.
 */
class RoomResponse {

    @SerializedName("payload")
    @Expose
    var payload: PayloadResponse? = null

    @SerializedName("status")
    @Expose
    var status: StatusResponse? = null

    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("data")
    @Expose
    var data: List<TransactionDetailAAResponse> = listOf()
}
