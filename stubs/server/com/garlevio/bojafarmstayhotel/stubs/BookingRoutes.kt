// Routes of the hotel backend stand-in (see HotelBackend) for the Book tab and room booking.
package com.garlevio.bojafarmstayhotel.stubs

fun HotelBackend.bookingRoutes() {
}
