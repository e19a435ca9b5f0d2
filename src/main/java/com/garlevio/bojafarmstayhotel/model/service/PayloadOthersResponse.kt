/*
 * Gson decodes one payload object that can carry both list groups and single event and facility
 * fields at the same time. The list fields start as null, so callers must null-check each one
 * before use. The string fields start as "", so a key missing from the JSON reads as empty text
 * rather than null.
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PayloadOthersResponse {
    /**
     * The first three lists, mostVisited, trending and umum, share the AreaResponse element type.
     */
    @SerializedName("mostVisited")
    @Expose
    var mostVisited: ArrayList<AreaResponse> ? = null

    @SerializedName("trending")
    @Expose
    var trending: ArrayList<AreaResponse> ? = null


    @SerializedName("umum")
    @Expose
    var umum: ArrayList<AreaResponse> ? = null

    /**
     * recently and onGoing both hold OnGoingOthersResponse items rather than AreaResponse.
     */
    @SerializedName("recently")
    @Expose
    var recently: ArrayList<OnGoingOthersResponse> ? = null

    @SerializedName("onGoing")
    @Expose
    var onGoing: ArrayList<OnGoingOthersResponse> ? = null

    /**
     * gambarEvent and gbrFasilitas share the GambarLokasiResponse element type.
     */
    @SerializedName("gambarEvent")
    @Expose
    var gambarEvent: ArrayList<GambarLokasiResponse> ? = null

    @SerializedName("gbrFasilitas")
    @Expose
    var gbrFasilitas: ArrayList<GambarLokasiResponse> ? = null

    /**
     * Each string below is overwritten only when its JSON key is present; otherwise the empty
     * default stays.
     */
    @SerializedName("id")
    @Expose
    var id: String = ""

    @SerializedName("kodeHotel")
    @Expose
    var kodeHotel: String = ""

    @SerializedName("namaEvent")
    @Expose
    var namaEvent: String = ""

    @SerializedName("deskripsiEvent")
    @Expose
    var deskripsiEvent: String = ""

    @SerializedName("startDate")
    @Expose
    var startDate: String = ""

    @SerializedName("endDate")
    @Expose
    var endDate: String = ""

    @SerializedName("alamatEvent")
    @Expose
    var alamatEvent: String = ""

    @SerializedName("jarakEvent")
    @Expose
    var jarakEvent: String = ""

    @SerializedName("jenisEvent")
    @Expose
    var jenisEvent: String = ""

    @SerializedName("namaFasilitas")
    @Expose
    var namaFasilitas: String = ""

    @SerializedName("jenisFasilitas")
    @Expose
    var jenisFasilitas: String = ""

    @SerializedName("deskripsiFasilitas")
    @Expose
    var deskripsiFasilitas: String = ""

    @SerializedName("alamatFasilitas")
    @Expose
    var alamatFasilitas: String = ""

    @SerializedName("jarakFasilitas")
    @Expose
    var jarakFasilitas: String = ""

    @SerializedName("iconFasilitas")
    @Expose
    var iconFasilitas: String = ""




}
