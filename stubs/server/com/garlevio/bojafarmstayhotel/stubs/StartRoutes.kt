// Routes of the hotel backend stand-in (see HotelBackend) for the start: the splash's mobile
// configuration and the push token a signed-in device registers.
package com.garlevio.bojafarmstayhotel.stubs

fun HotelBackend.startRoutes() {
    route("loadMobileConfig") { ok(config.toMap()) }
    route("saveTokenUser") { call ->
        val user = call.user ?: return@route fail("Session expired")
        if (call.str("userId", call.body.getAsJsonObject("session")) != user.userId) return@route fail("Session mismatch")
        val token = call.str("token") ?: return@route fail("Token is empty")
        pushTokens[user.userId] = token
        ok()
    }
}
