/*
 * Gson request body pairing a PayloadResponse with a SessionResponse; with Gson's default
 * settings, a field left null is omitted from the JSON.
 */
package com.garlevio.bojafarmstayhotel.model.room

import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RoomRequest {
    @SerializedName("payload")
    @Expose
    var payload: PayloadResponse? = null
    @SerializedName("session")
    @Expose
    var session: SessionResponse? = null
}
