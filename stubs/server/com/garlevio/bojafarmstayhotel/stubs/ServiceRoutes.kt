// Routes of the hotel backend stand-in (see HotelBackend) for the in-stay services.
package com.garlevio.bojafarmstayhotel.stubs

fun HotelBackend.serviceRoutes() {
}
