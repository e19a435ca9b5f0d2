/*
 * Post model whose content property Gson fills from the JSON key body.
 */
package com.garlevio.bojafarmstayhotel.model

import com.google.gson.annotations.SerializedName

data class testPostsResponse(
    val id: Int,
    val title: String?,

    @SerializedName("body")
    val content: String?
)
