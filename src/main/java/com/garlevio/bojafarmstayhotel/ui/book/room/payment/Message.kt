/*
 * Parses bridge JSON; act and data become empty strings when missing.
 */
package com.garlevio.bojafarmstayhotel.ui.book.room.payment

import org.json.JSONObject

class Message(json:String): JSONObject(json) {
    val act = optString("act")
    val data = optString("data")
}
