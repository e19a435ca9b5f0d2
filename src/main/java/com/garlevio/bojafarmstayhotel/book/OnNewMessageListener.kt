package com.garlevio.bojafarmstayhotel.book

import io.socket.emitter.Emitter
import org.json.JSONObject

/**
 * Listens on "message.<userId>": a new message changes the unread count, so the count is asked
 * for again; the answer arrives through OnGetTotalChatListener.
 */
class OnNewMessageListener(private val fragment: BookFragment) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        val unread = JSONObject()
        unread.put("userId", fragment.userID)
        unread.put("accessToken", fragment.accessToken)
        fragment.mSocket?.emit("chat.unread", unread)
    }
}
