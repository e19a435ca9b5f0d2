package com.garlevio.bojafarmstayhotel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer to getMyRequest as the services screen reads it: the requests with the room id of each.
 */
class ResponseMyRequest {
    @SerializedName("payload")
    @Expose
    var payload: Payload? = null

    class Payload {
        @SerializedName("listData")
        @Expose
        var listData: ArrayList<ListData>? = null
    }

    class ListData {
        @SerializedName("idRoom")
        @Expose
        var idRoom: String? = null
    }
}
