package com.garlevio.bojafarmstayhotel.ui.trips.service.restaurant

import org.json.JSONObject

/**
 * Class merepresentasikan pesan dari Web App,
 * dengan field "act" dan "data".
 */
class Message(json: String) : JSONObject(json) {
    /**
     * optString returns an empty string, not null, when the key is missing.
     */
    val act : String = this.optString("act")
    val data : String = this.optString("data")
}
