// Routes of the hotel backend stand-in (see HotelBackend) for the trips (active, detail, check-in/out, pay now, history).
package com.garlevio.bojafarmstayhotel.stubs

fun HotelBackend.tripsRoutes() {
}
