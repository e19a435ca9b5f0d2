package com.garlevio.bojafarmstayhotel.ui.chat

/**
 * One row of RecyclerViewChatAdapter: the text, its time, the type ("CHAT" for a message, any
 * other value for a centered notice) and the sender.
 */
class Chat(val message: String?, val time: String?, val type: String?, val sender: String?)
