/*
 * Holds one entry with separate nama/deskripsi and namaEvent/deskripsiEvent pairs; each string
 * defaults to "", so a pair the JSON omits reads as empty, not null.
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OnGoingOthersResponse {
    @Expose
    @SerializedName("id")
    var id: String? = ""

    @Expose
    @SerializedName("nama")
    var nama: String? = ""

    @Expose
    @SerializedName("namaEvent")
    var namaEvent: String? = ""

    @Expose
    @SerializedName("gambar")
    var gambar: String? = ""

    @Expose
    @SerializedName("deskripsiEvent")
    var deskripsiEvent: String? = ""

    @Expose
    @SerializedName("deskripsi")
    var deskripsi: String? = ""

}
