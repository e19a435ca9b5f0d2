// Routes of the hotel backend stand-in (see HotelBackend) for the account tab, bills and profile.
// A signed-in guest's account activity is made of his past stays: the bookings whose status is
// "history"; points are one per Rp 10.000 paid.
package com.garlevio.bojafarmstayhotel.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

/** The guest's past stays, oldest first; a stay's account-activity id is the booking's id. */
private fun HotelBackend.pastStays(userId: String): List<HotelBackend.Booking> =
    bookings.filter { it.userId == userId && it.status == "history" }

private fun HotelBackend.Booking.nights(): Int =
    runCatching { ChronoUnit.DAYS.between(LocalDate.parse(startDate.take(10)), LocalDate.parse(endDate.take(10))).toInt() }
        .getOrDefault(1).coerceAtLeast(1)

private fun HotelBackend.Booking.points(): Int = total / 10000

/** The signed-in user of [call] whose session names him, or null. */
private fun HotelBackend.Call.sessionUser(): HotelBackend.User? =
    user?.takeIf { str("userId", body.getAsJsonObject("session") ?: JsonObject()) == it.userId }

private fun JsonObject.put(vararg pairs: Pair<String, Any?>) = apply {
    for ((k, v) in pairs) when (v) {
        null -> add(k, null)
        is Number -> addProperty(k, v)
        is com.google.gson.JsonElement -> add(k, v)
        else -> addProperty(k, v.toString())
    }
}

/** The folio of a past stay as DetailAccountBillsActivity reads it (payload) and its transactions. */
private fun HotelBackend.folio(b: HotelBackend.Booking, user: HotelBackend.User): JsonObject {
    val room = rooms[b.roomId]
    val nights = b.nights()
    val net = b.total * 100 / 115
    val billNo = "F-${b.bookingCode}"
    val day = DateTimeFormatter.ofPattern("yyyy-MMM-dd", Locale.ENGLISH)
    val charge = JsonObject().put(
        "serviceName" to "Room Charge", "reffNo" to "${b.bookingCode}-1", "type" to "D",
        "net" to b.total, "pricePerUnit" to (room?.price ?: 0), "cdate" to "${b.startDate.take(10)} 14:00:00",
        "serviceDetails" to JsonArray().apply {
            add(JsonObject().put("serviceName" to (room?.name ?: "Room"), "pricePerUnit" to (room?.price ?: 0),
                "quantity" to nights * b.totalRoom, "net" to b.total))
        })
    val payment = JsonObject().put(
        "serviceName" to "Checkout", "reffNo" to "${b.bookingCode}-2", "type" to "C",
        "net" to b.total, "pricePerUnit" to b.total, "cdate" to "${b.endDate.take(10)} 12:00:00")
    val transaction = JsonObject().put(
        "billNo" to billNo, "balance" to 0, "cashier" to "Front Office",
        "guestServices" to JsonArray().apply { add(charge); add(payment) })
    return JsonObject().put(
        "room" to room?.name, "roomType" to room?.name, "bedType" to if ((room?.maxGuest ?: 2) > 2) "Twin" else "Double",
        "buildingName" to "Main Building", "roomNumber" to "1${b.roomId}0", "roomRate" to (room?.price ?: 0),
        "poin" to b.points(), "price" to b.total, "reservationNumber" to b.bookingCode,
        "guestName" to user.name, "address" to user.address,
        "checkinDate" to LocalDate.parse(b.startDate.take(10)).format(day),
        "checkoutDate" to LocalDate.parse(b.endDate.take(10)).format(day),
        "paymentType" to "Transfer", "totalDeposite" to 0,
        "dataTax" to JsonObject().put("gross" to b.total, "net" to net, "tax" to net / 10, "service" to b.total - net - net / 10),
        "alamatKantor" to "Boja Farmstay, Jl. Raya Boja, Kendal", "billHotel" to "H-${b.bookingCode}",
        "transaction" to JsonArray().apply { add(transaction) })
}

fun HotelBackend.accountRoutes() {
    // getPointMember (the points of the finished stays) is served by the trips routes.
    route("getHistoryNights") { call ->
        val user = call.sessionUser() ?: return@route fail("Session expired")
        ok(JsonObject().put("historyNight" to pastStays(user.userId).sumOf { it.nights() }))
    }
    route("getAccountActivity") { call ->
        val user = call.sessionUser() ?: return@route fail("Session expired")
        val stays = pastStays(user.userId)
        val limit = call.payload.get("limit")?.asInt ?: 10
        val page = call.payload.get("pageNumber")?.asInt ?: 0
        val year = LocalDate.now().year.toString()
        val list = JsonArray()
        stays.reversed().drop(page * limit).take(limit).forEach { b ->
            list.add(JsonObject().put(
                "id" to b.id, "dates" to b.endDate.take(10), "room" to rooms[b.roomId]?.name,
                "period" to "${b.startDate.take(10)} - ${b.endDate.take(10)} (${b.nights()} nights)",
                "poin" to b.points(), "rate" to b.total))
        }
        val points = stays.sumOf { it.points() }
        ok(JsonObject().put(
            "poinMember" to points, "totalPoin" to points,
            "nightThisYear" to stays.filter { it.endDate.startsWith(year) }.sumOf { it.nights() },
            "accountActivity" to list))
    }
    route("getDetailAA") { call ->
        val user = call.sessionUser() ?: return@route fail("Session expired")
        val id = call.payload.get("id")?.asInt ?: 0
        val stay = pastStays(user.userId).firstOrNull { it.id == id }
            ?: return@route fail("Folio not found")
        val folio = folio(stay, user)
        ok(folio).put("code" to 0, "data" to folio.getAsJsonArray("transaction"))
    }

    route("updateProfile") { call ->
        val user = call.sessionUser() ?: return@route fail("Session expired")
        val name = call.str("name")?.trim()
        if (name.isNullOrEmpty()) return@route fail("Name is empty")
        user.name = name
        call.str("address")?.let { user.address = it }
        call.str("birthdayPlace")?.let { user.birthdayPlace = it }
        call.str("birthdayDate")?.let { user.birthdayDate = it }
        ok(desc = "Your profile has been updated")
    }
    route("verifyPassword") { call ->
        val user = call.sessionUser() ?: return@route fail("Session expired")
        if (user.password == null || call.str("password") != user.password) return@route fail("Wrong password")
        ok(desc = "Password verified")
    }
    route("sendEmail") { call ->
        val user = call.sessionUser() ?: return@route fail("Session expired")
        val email = call.str("email")?.trim()
        if (email.isNullOrEmpty() || !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) return@route fail("Invalid email format")
        if (findUser(email).let { it != null && it !== user }) return@route fail("Email is already registered")
        user.email = email
        user.statusEmail = "0"
        ok(desc = "Your email has been updated")
    }
    route("sendOTP") { call ->
        val user = call.sessionUser() ?: return@route fail("Session expired")
        val phone = call.str("phoneNumber")?.trim()
        if (phone.isNullOrEmpty()) return@route fail("Phone Number is empty")
        if (findUser(phone).let { it != null && it !== user }) return@route fail("Phone Number is already registered")
        issueOtp(phone)
        ok(desc = "OTP has been sent to $phone")
    }
    route("verifyOTP") { call ->
        val user = call.sessionUser() ?: return@route fail("Session expired")
        val phone = call.str("phoneNumber")?.trim()
        val otp = call.str("otp")
        if (phone == null || otp.isNullOrEmpty() || !otpInbox.remove(phone, otp)) return@route fail("Invalid OTP code")
        user.phoneNumber = phone
        user.statusPhoneNumber = "1"
        ok(desc = "Your phone number has been updated")
    }
}
