/*
 * Price block of a restaurant detail reply; total stays 0 when the JSON omits it.
 */
package com.garlevio.bojafarmstayhotel.model.detailresto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PriceDetailRestoResponse {
    @Expose
    @SerializedName("total")
    var total: Int? = 0
}
