// Routes of the hotel backend stand-in (see HotelBackend) for sign-in and register.
package com.garlevio.bojafarmstayhotel.stubs

fun HotelBackend.signInRoutes() {
}
