/*
 * Holds one image URL; urlImg is "" when the key is absent.
 */
package com.garlevio.bojafarmstayhotel.model.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GambarLokasiResponse {
    @Expose
    @SerializedName("urlImg")
    var urlImg: String? = ""

}
