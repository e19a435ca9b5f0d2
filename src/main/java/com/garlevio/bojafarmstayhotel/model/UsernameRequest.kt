/*
 * Request body whose single field Gson sends under the key emailOrTelp.
 */
package com.garlevio.bojafarmstayhotel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UsernameRequest(
    @Expose
    @SerializedName("emailOrTelp")
    var username: String? = ""
)
