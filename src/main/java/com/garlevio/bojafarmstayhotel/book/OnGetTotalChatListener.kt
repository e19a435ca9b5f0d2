package com.garlevio.bojafarmstayhotel.book

import android.util.Log
import io.socket.emitter.Emitter
import org.json.JSONObject

/**
 * Listens on "chat.unread.<userId>": the server's answer to "chat.unread", {"totalUnread": n},
 * shown on the chat badges.
 */
class OnGetTotalChatListener(private val fragment: BookFragment) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        fragment.activity?.runOnUiThread {
            try {
                val data = args[0] as JSONObject
                val total = data.getString("totalUnread").toInt()
                showTotalBadge(total, fragment.txtTotalChat, fragment.txtTotalChatSmall, fragment.txtTotalChatMax)
            } catch (e: Exception) {
                // A payload without a numeric totalUnread is ignored.
                Log.e("TAG", "onGetTotalChat : ${e}")
            }
        }
    }
}
