// Routes of the hotel backend stand-in (see HotelBackend) for the account tab, bills and profile.
package com.garlevio.bojafarmstayhotel.stubs

fun HotelBackend.accountRoutes() {
}
