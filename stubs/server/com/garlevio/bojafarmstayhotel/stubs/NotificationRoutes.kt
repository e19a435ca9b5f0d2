// Routes of the hotel backend stand-in (see HotelBackend) for notifications, chat uploads, push and posts.
package com.garlevio.bojafarmstayhotel.stubs

fun HotelBackend.notificationRoutes() {
}
