package com.garlevio.bojafarmstayhotel.model.resto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One section of a restaurant menu, holding its categories.
 */
class SectionResponse {
    @SerializedName("categories")
    @Expose
    var categories: ArrayList<CategoriesResponse>? = null
}
