// Routes of the hotel backend stand-in (see HotelBackend) for the trips (active, detail, check-in/out, pay now, history).
// Each answers from the signed-in guest's bookings: pending -> upcoming (paid, markPaid) -> ongoing
// (requestCheckIn) -> history (requestCheckOut); cancelled drops out of every list.
package com.garlevio.bojafarmstayhotel.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private fun ymd() = SimpleDateFormat("yyyy-MM-dd", Locale.US)
private fun shown(date: Date) = SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(date)
private const val DAY = 24 * 3600_000L

private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
    for ((k, v) in pairs) when (v) {
        is JsonElement -> add(k, v)
        is Number -> addProperty(k, v)
        null -> {}
        else -> addProperty(k, v.toString())
    }
}

private fun JsonObject.s(vararg names: String): String? =
    names.firstNotNullOfOrNull { n -> get(n)?.takeUnless { it.isJsonNull }?.asString }

fun HotelBackend.tripsRoutes() {
    /** The guest the session names, or null when the token or the session's userId doesn't match. */
    fun HotelBackend.Call.guest(): HotelBackend.User? =
        user?.takeIf { str("userId", body.getAsJsonObject("session") ?: JsonObject()) == it.userId }

    /** The guest's booking the payload names (by id or bookingCode) in one of [statuses]. */
    fun HotelBackend.Call.booking(user: HotelBackend.User, vararg statuses: String): HotelBackend.Booking? {
        val key = str("id") ?: str("bookingCode")
        return bookings.firstOrNull {
            it.userId == user.userId && it.status in statuses && (it.id.toString() == key || it.bookingCode == key)
        }
    }

    fun roomName(b: HotelBackend.Booking) = rooms[b.roomId]?.name ?: "Room ${b.roomId}"
    fun img(b: HotelBackend.Booking) = url + "img/room-${b.roomId}.png"
    fun period(b: HotelBackend.Booking) = shown(ymd().parse(b.startDate)) + " - " + shown(ymd().parse(b.endDate))
    fun nights(b: HotelBackend.Booking) =
        ((ymd().parse(b.endDate).time - ymd().parse(b.startDate).time) / DAY).toInt().coerceAtLeast(1)

    /** The first guest given at check-in, else the one who booked. */
    fun guestInformation(b: HotelBackend.Booking): JsonObject {
        val g = b.guests.firstOrNull() ?: JsonObject()
        val u = users[b.userId]
        return obj(
            "name" to (g.s("name", "fullname") ?: u?.name),
            "noTelp" to (g.s("noTelp", "phone", "phoneNumber") ?: u?.phoneNumber),
            "email" to (g.s("email") ?: u?.email),
            "address" to (g.s("address") ?: u?.address)
        )
    }

    /** What a stay's detail shows besides the stay itself: guests, total, nightly charges, what's included. */
    fun detail(b: HotelBackend.Booking, key: String, stay: JsonObject): JsonObject {
        val start = ymd().parse(b.startDate).time
        val summary = JsonArray().apply {
            repeat(nights(b)) { add(obj("dates" to shown(Date(start + it * DAY)), "price" to (rooms[b.roomId]?.price ?: 0))) }
        }
        val include = JsonArray().apply {
            add(obj("id" to "1", "idFacility" to "breakfast", "facilityName" to "Breakfast for ${b.guest} guest(s)", "kategoriFasilitas" to "Meal"))
            add(obj("id" to "2", "idFacility" to "room", "facilityName" to "${b.totalRoom} room(s), ${nights(b)} night(s)", "kategoriFasilitas" to "Room"))
        }
        val bed = if ((rooms[b.roomId]?.maxGuest ?: 2) > 2) "Family Bed" else "Double Bed"
        stay.addProperty("room", roomName(b) + " - " + bed)
        return obj(key to stay, "include" to include, "guest" to "${b.guest} Guest(s), ${b.totalRoom} Room(s)",
            "summaryOfCharges" to summary, "total" to b.total)
    }

    fun upcoming(b: HotelBackend.Booking) = obj(
        "id" to b.id, "roomCode" to b.roomId, "reservationId" to b.id.toString(), "reservationCode" to b.bookingCode,
        "guestInformation" to guestInformation(b), "checkinDate" to b.startDate, "room" to roomName(b),
        "img" to img(b), "period" to period(b)
    )

    fun ongoing(b: HotelBackend.Booking) = obj(
        "id" to b.id.toString(), "room" to roomName(b), "period" to period(b), "registrationNumber" to b.bookingCode,
        "roomNumber" to b.roomNumber, "img" to img(b)
    )

    fun vaCode(b: HotelBackend.Booking) = "988" + (users[b.userId]?.phoneNumber ?: b.userId).filter(Char::isDigit).takeLast(10)

    fun pending(b: HotelBackend.Booking) = obj(
        "roomCode" to b.roomId, "img" to img(b), "room" to roomName(b), "period" to period(b),
        "methodPayment" to "BNI Virtual Account", "bookingCode" to b.bookingCode, "vaCode" to vaCode(b),
        "expired" to SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.ENGLISH)
            .format(Date(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(b.bookingDate).time + DAY))
    )

    route("getPointMember") { call ->
        val user = call.guest() ?: return@route fail("Session expired")
        // One point for every Rp 10.000 of the guest's finished stays.
        ok(obj("poinMember" to bookings.filter { it.userId == user.userId && it.status == "history" }.sumOf { it.total } / 10000))
    }

    route("ActiveTrips") { call ->
        val user = call.guest() ?: return@route fail("Session expired")
        val mine = bookings.filter { it.userId == user.userId }
        fun list(status: String, row: (HotelBackend.Booking) -> JsonObject) =
            JsonArray().apply { mine.filter { it.status == status }.forEach { add(row(it)) } }
        ok(obj(
            "bookingPending" to obj("listBookingPending" to list("pending", ::pending)),
            "bookingUpcoming" to obj("listBookingUpcoming" to list("upcoming", ::upcoming)),
            "bookingOngoing" to obj("listBookingOngoing" to list("ongoing", ::ongoing))
        ))
    }

    route("HistoryTrips") { call ->
        val user = call.guest() ?: return@route fail("Session expired")
        ok(JsonArray().apply {
            bookings.filter { it.userId == user.userId && it.status == "history" }.forEach {
                add(obj("id" to it.id.toString(), "reservationId" to it.id.toString(), "reservationNumber" to it.bookingCode,
                    "room" to roomName(it), "roomId" to it.roomId, "period" to period(it), "img" to img(it),
                    "startDate" to it.startDate, "endDate" to it.endDate, "guest" to it.guest, "totalRoom" to it.totalRoom))
            }
        })
    }

    route("cancelBookingPending") { call ->
        val user = call.guest() ?: return@route fail("Session expired")
        val b = call.booking(user, "pending") ?: return@route fail("Booking not found or already paid")
        b.status = "cancelled"
        ok()
    }

    route("cancelReservation") { call ->
        val user = call.guest() ?: return@route fail("Session expired")
        val b = call.booking(user, "upcoming") ?: return@route fail("Reservation not found")
        val reason = call.str("description")?.trim().orEmpty()
        if (reason.isEmpty()) return@route fail("Please fill in your reason")
        b.status = "cancelled"
        b.cancelReason = reason
        ok()
    }

    route("loadPayNow") { call ->
        val user = call.guest() ?: return@route fail("Session expired")
        val b = call.booking(user, "pending") ?: return@route fail("Booking not found or already paid")
        val g = guestInformation(b)
        ok(obj("booking" to obj(
            "bookingCode" to b.bookingCode, "bookingDate" to b.bookingDate, "kodeHotel" to config["hotelId"],
            "checkinDate" to b.startDate, "checkoutDate" to b.endDate, "qtyRoom" to b.totalRoom.toString(),
            "qtyPerson" to b.guest, "orderName" to g.s("name"), "orderEmail" to g.s("email"),
            "orderTelp" to g.s("noTelp"), "orderAddress" to g.s("address"), "memberId" to user.userId,
            "vaCode" to vaCode(b), "total" to b.total, "methodPayment" to "BNI Virtual Account", "bookingStatus" to b.status
        ), "facility" to JsonArray()))
    }

    route("getDetailUpcoming") { call ->
        val user = call.guest() ?: return@route fail("Session expired")
        val b = call.booking(user, "upcoming") ?: return@route fail("Reservation not found")
        ok(detail(b, "upComing", upcoming(b)))
    }

    route("getDetailOnGoing") { call ->
        val user = call.guest() ?: return@route fail("Session expired")
        val b = call.booking(user, "ongoing") ?: return@route fail("Stay not found")
        val stay = obj(
            "id" to b.id, "guestInformation" to guestInformation(b), "roomCode" to b.roomId,
            "registrationNumber" to b.bookingCode, "roomNumber" to b.roomNumber, "period" to period(b), "img" to img(b),
            "breakfast" to "true", "voucherBreakfast" to "BF-${b.bookingCode}", "pax" to b.guest.toString(), "usedBreakfast" to "0"
        )
        ok(detail(b, "onGoing", stay))
    }

    route("requestCheckIn") { call ->
        val user = call.guest() ?: return@route fail("Session expired")
        val b = call.booking(user, "upcoming") ?: return@route fail("Reservation not found or not paid")
        val today = ymd().format(Date())
        if (today < b.startDate) return@route fail("Check-in opens on " + shown(ymd().parse(b.startDate)))
        if (today > b.endDate) return@route fail("This reservation has ended")
        val guests = call.payload.getAsJsonArray("data")?.map { it.asJsonObject }.orEmpty()
        if (guests.isEmpty() || guests.any { it.s("name").isNullOrBlank() }) return@route fail("Guest information is empty")
        b.guests.clear(); b.guests.addAll(guests)
        b.roomNumber = b.roomId + "0" + (bookings.count { it.roomId == b.roomId && it.roomNumber != null } + 1)
        b.status = "ongoing"
        ok()
    }

    route("requestCheckOut") { call ->
        val user = call.guest() ?: return@route fail("Session expired")
        val b = call.booking(user, "ongoing") ?: return@route fail("Stay not found or not checked in")
        b.status = "history"
        ok()
    }
}
