// Routes of the hotel backend stand-in (see HotelBackend) for the Book tab and room booking: room
// search and detail computed from the inventory (rooms) and the bookings that hold rooms, vouchers,
// the guest's OTP, the booking itself (status "pending": the payment gateway is not rebuilt) and
// the notification badge.
package com.garlevio.bojafarmstayhotel.stubs

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.UUID

/** Bookings that hold rooms: not cancelled and not yet checked out. */
private val HOLDING = setOf("pending", "upcoming", "ongoing")

/** Rooms of [room] free every night from [start] to [end] (check-out day excluded). */
fun HotelBackend.freeRooms(room: HotelBackend.Room, start: LocalDate, end: LocalDate): Int =
    room.stock - bookings.filter {
        it.roomId == room.roomId && it.status in HOLDING &&
            LocalDate.parse(it.startDate) < end && start < LocalDate.parse(it.endDate)
    }.sumOf { it.totalRoom }

private fun stay(call: HotelBackend.Call, from: String, to: String): Pair<LocalDate, LocalDate>? {
    val start = call.str(from)?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: return null
    val end = call.str(to)?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: return null
    return if (end.isAfter(start)) start to end else null
}

private fun int(call: HotelBackend.Call, name: String, default: Int): Int =
    call.str(name)?.toIntOrNull() ?: default

private fun bed(room: HotelBackend.Room) = if (room.maxGuest > 2) "${room.maxGuest / 2} Queen Beds" else "1 Queen Bed"

/** The discounts of the valid voucher codes among [codes] on [amount]: (voucher, value). */
private fun HotelBackend.discounts(codes: List<String>, amount: Int, start: LocalDate): List<Pair<HotelBackend.RoomVoucher, Int>> =
    codes.distinct().mapNotNull { code -> roomVouchers[code]?.takeIf { !start.isAfter(it.expires) } }
        .map { it to if (it.percent > 0) amount * it.percent / 100 else it.amount }

private fun codes(call: HotelBackend.Call, name: String): List<String> =
    call.payload.getAsJsonArray(name)?.mapNotNull { (it as? JsonObject)?.get("discCode")?.asString }
        ?.filter { it.isNotBlank() && it != "-" }.orEmpty()

fun HotelBackend.bookingRoutes() {
    route("loadRoomAvailable") { call ->
        val (start, end) = stay(call, "startDate", "endDate") ?: return@route fail("Invalid stay dates")
        val guest = int(call, "guest", 1)
        val count = int(call, "totalRoom", 1)
        val available = rooms.values.sortedBy { it.roomId.toInt() }.mapNotNull { room ->
            val free = freeRooms(room, start, end)
            if (free < count || room.maxGuest * count < guest) return@mapNotNull null
            mapOf(
                "roomId" to room.roomId.toInt(), "room" to "${room.name} - ${bed(room)}",
                "image" to url + "img/room${room.roomId}.png", "capacity" to room.maxGuest, "stock" to free,
                "price" to room.price, "priceAfterDisc" to room.price.toString(), "bigSale" to "false",
                "disc" to "", "discCode" to "-", "type" to "", "typeDisc" to ""
            )
        }
        if (available.isEmpty()) fail("No room available for these dates") else ok(mapOf("roomAvailable" to available))
    }

    route("loadRoomDetail") { call ->
        if (!call.token.isNullOrBlank() && call.user == null) return@route fail("Session expired")
        val room = call.str("roomId")?.trim()?.let { rooms[it] } ?: return@route fail("Room not found")
        val (start, end) = stay(call, "startDate", "endDate") ?: return@route fail("Invalid stay dates")
        val guest = int(call, "guest", 1)
        val count = int(call, "totalRoom", 1)
        val nights = ChronoUnit.DAYS.between(start, end).toInt()
        val total = room.price * nights * count
        val disc = discounts(codes(call, "disc"), total, start)
        val day = DateTimeFormatter.ofPattern("EEE, d MMM yyyy", Locale.US)
        val dates = (0 until nights).map { start.plusDays(it.toLong()) }
        ok(mapOf("detailRoomAvailable" to mapOf(
            "room" to "${room.name} - ${bed(room)}", "image" to url + "img/room${room.roomId}.png",
            "totalMalam" to nights.toString(), "totalRoom" to count.toString(), "guest" to "$guest Guest",
            "totalSoc" to total.toString(), "totalSocAfterDisc" to (total - disc.sumOf { it.second }).coerceAtLeast(0).toString(),
            "canBeCombine" to "", "stayInformation" to "$nights Night(s), ${day.format(start)} - ${day.format(end)}",
            "kebijakanPembatalan" to "<p>Free cancellation until ${day.format(start.minusDays(1))}</p>",
            "facility" to listOf("Breakfast for ${room.maxGuest}", bed(room), "Free Wi-Fi").map { mapOf("facilityName" to it) },
            "summaryOfCharges" to dates.map { mapOf("dates" to day.format(it), "price" to room.price) },
            "bookingDetail" to mapOf("roomId" to room.roomId, "price" to room.price, "room" to count, "dataSoc" to dates.joinToString(",")),
            "listVoucher" to mapOf("totalDisc" to disc.size.toString(),
                "discList" to disc.map { (v, value) -> mapOf("discName" to v.name, "discType" to v.type, "value" to value.toString()) })
        )))
    }

    route("loadVoucher") { call ->
        val start = call.str("startDate")?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: LocalDate.now()
        val exp = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)
        ok(roomVouchers.values.filter { !start.isAfter(it.expires) }.sortedBy { it.code }.map {
            mapOf("discountCode" to it.code, "discountName" to it.name, "discountType" to it.type,
                "canBeCombine" to it.canBeCombine, "value" to if (it.percent > 0) "${it.percent}%" else "Rp ${it.amount}",
                "desc" to it.desc, "exp" to exp.format(it.expires), "discSebelumnya" to (call.str("discSebelumnya") ?: "-"))
        })
    }

    route("checkVoucher") { call ->
        val voucher = call.str("discCode")?.let { roomVouchers[it] } ?: return@route fail("Voucher not found")
        if (call.str("roomId")?.trim()?.let { rooms[it] } == null) return@route fail("Room not found")
        if (LocalDate.now().isAfter(voucher.expires)) return@route fail("Voucher has expired")
        val price = call.str("totalPriceSoc")?.toIntOrNull() ?: 0
        if (price < voucher.minimum) return@route fail("Minimum stay price for ${voucher.code} is Rp ${voucher.minimum}")
        ok(desc = voucher.desc)
    }

    // A guest without an account: the details are checked, then an OTP is sent to the phone.
    route("customerData") { call ->
        if (call.str("phoneNumber").isNullOrBlank()) return@route fail("Phone number is empty")
        ok()
    }

    route("postOTPPCU") { call ->
        val phone = call.str("phoneNumber")?.takeIf { it.isNotBlank() } ?: return@route fail("Phone number is empty")
        if (findUser(phone) != null) return@route fail("Phone number is already registered, please sign in")
        pendingGuests[phone] = call.payload
        issueOtp(phone)
        ok(desc = "OTP has been sent to $phone")
    }

    route("postVerifyOTPPCU") { call ->
        val phone = call.str("phoneNumber") ?: ""
        val guest = pendingGuests[phone] ?: return@route fail("Please request an OTP first")
        if (otpInbox[phone] == null || otpInbox[phone] != call.str("otp")) return@route fail("Invalid OTP code")
        otpInbox.remove(phone); pendingGuests.remove(phone)
        val user = addUser(call.str("fullname", guest), call.str("email", guest), phone, null)
        user.address = call.str("address", guest)
        user.statusPhoneNumber = "1"
        ok(mapOf(
            "userLogin" to mapOf("userId" to user.userId, "accessToken" to signIn(user), "expired" to expiry()),
            "myProfile" to mapOf("userId" to user.userId, "name" to user.name, "email" to user.email,
                "statusEmail" to user.statusEmail, "phoneNumber" to user.phoneNumber,
                "statusPhoneNumber" to user.statusPhoneNumber, "address" to user.address)
        ))
    }

    route("BookingData") { call ->
        val user = call.user ?: return@route fail("Session expired")
        val booking = call.payload.getAsJsonObject("booking") ?: return@route fail("Booking is empty")
        val detail = call.payload.getAsJsonObject("bookingDetail") ?: return@route fail("Booking detail is empty")
        val room = call.str("roomId", detail)?.let { rooms[it] } ?: return@route fail("Room not found")
        val start = call.str("checkinDate", booking)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        val end = call.str("checkoutDate", booking)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        if (start == null || end == null || !end.isAfter(start)) return@route fail("Invalid stay dates")
        val count = call.str("qtyRoom", booking)?.toIntOrNull() ?: 1
        val guest = call.str("qtyPerson", booking)?.toIntOrNull() ?: 1
        if (room.maxGuest * count < guest) return@route fail("Too many guests for $count room(s)")
        if (freeRooms(room, start, end) < count) return@route fail("The room is no longer available")
        val base = room.price * ChronoUnit.DAYS.between(start, end).toInt() * count
        val total = (base - discounts(codes(call, "voucher"), base, start).sumOf { it.second }).coerceAtLeast(0)
        val code = "BK" + UUID.randomUUID().toString().take(8).uppercase()
        val b = HotelBackend.Booking(code, user.userId, room.roomId, start.toString(), end.toString(), guest, count, total)
        b.guests += JsonObject().apply {
            for ((k, v) in listOf("name" to "orderName", "noTelp" to "orderTelp", "email" to "orderEmail", "address" to "orderAddress"))
                addProperty(k, call.str(v, booking))
        }
        bookings += b
        ok(mapOf("webviewPayment" to url + "pay/" + code))
    }

    // The Book tab's badge: the notifications the hotel sent the guest.
    route("getTotalNotification") { call ->
        val user = call.user ?: return@route fail("Session expired")
        ok(mapOf("jmlNotif" to notifications.count { it.userId == user.userId }))
    }
}
