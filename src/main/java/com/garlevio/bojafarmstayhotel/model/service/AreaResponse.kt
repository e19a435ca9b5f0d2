/*
 * Gson maps JSON keys onto these properties by their SerializedName values; the string fields
 * default to "", so an absent key yields "" while an explicit JSON null yields null.
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AreaResponse {
    /**
     * Unlike the strings, this list stays null when its key is absent, so check it before
     * iterating.
     */
    @Expose
    @SerializedName("gambarLokasi")
    var gambarLokasi: ArrayList<GambarLokasiResponse>? = null

    @Expose
    @SerializedName("id")
    var id: String? = ""

    @Expose
    @SerializedName("hotelId")
    var hotelId: String? = ""

    @Expose
    @SerializedName("namaLokasi")
    var namaLokasi: String? = ""

    @Expose
    @SerializedName("deskripsiLokasi")
    var deskripsiLokasi: String? = ""

    @Expose
    @SerializedName("jarakLokasi")
    var jarakLokasi: String? = ""

    @Expose
    @SerializedName("jenisLokasi")
    var jenisLokasi: String? = ""

    @Expose
    @SerializedName("alamatLokasi")
    var alamatLokasi: String? = ""


}
