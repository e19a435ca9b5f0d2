// Routes of the hotel backend stand-in (see HotelBackend) for notifications, chat uploads, push and posts.
package com.garlevio.bojafarmstayhotel.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date

/** Sends [content] to [user] as the hotel does; getListNotif then lists it. */
fun HotelBackend.notify(user: HotelBackend.User, content: String, category: String = "1", at: Date = Date()) {
    notifications += HotelBackend.Notification(user.userId, content, category, SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at))
}

fun HotelBackend.notificationRoutes() {
    route("getListNotif") { call ->
        val user = call.user ?: return@route fail("Session expired")
        ok(notifications.filter { it.userId == user.userId }.sortedByDescending { it.cdate }
            .map { mapOf("content" to it.content, "cdate" to it.cdate, "category" to it.category) })
    }
    route("uploadFile") { call ->
        call.user ?: return@route fail("Session expired")
        val image = call.str("image")?.substringAfter("base64,", "") ?: ""
        val bytes = runCatching { Base64.getDecoder().decode(image) }.getOrNull()
        if (bytes == null || bytes.isEmpty()) return@route fail("Not an image")
        if (bytes.size > 5 * 1024 * 1024) return@route fail("File too large")
        val name = "upload${uploads.size + 1}.png"
        uploads[name] = bytes
        ok(mapOf("url" to url + "img/" + name))
    }
    route("testGetPosts") {
        JsonArray().apply {
            posts.forEach { p -> add(JsonObject().apply { addProperty("id", p.id); addProperty("title", p.title); addProperty("body", p.body) }) }
        }
    }
}
