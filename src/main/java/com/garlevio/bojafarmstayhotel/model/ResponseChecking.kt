package com.garlevio.bojafarmstayhotel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer to checkPMS: the PMS version under the capitalised keys "Data" and "Version" the server
 * sends, and the status (statusDesc "Using PMS" when a PMS is in use).
 */
class ResponseChecking {
    @SerializedName("payload")
    @Expose
    var payload: Payload? = null

    @SerializedName("status")
    @Expose
    var status: StatusResponse? = null

    class Payload {
        @SerializedName("Data")
        @Expose
        var Data: Data? = null
    }

    class Data {
        @SerializedName("Version")
        @Expose
        var Version: String? = null
    }
}
