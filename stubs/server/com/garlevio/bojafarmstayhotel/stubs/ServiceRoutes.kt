// Routes of the hotel backend stand-in (see HotelBackend) for the in-stay services: the service hub
// (the guest's rooms, PMS mode, front-desk number, open-request counter), Wi-Fi, the restaurants
// and their orders and vouchers, the guest's requests, events, facilities and the recommendation
// area. The state lives in HotelBackend.services ([ServiceState]).
package com.garlevio.bojafarmstayhotel.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.roundToLong

/** The in-stay services' part of the backend's state. */
class ServiceState {
    class Wifi(val name: String, val password: String)
    class MenuItem(val id: String, val name: String, val price: Int, val tax: Int, val service: Int, var available: Boolean = true, var photo: Boolean = true)
    class Category(val id: String, val name: String, val items: List<MenuItem>)
    class Restaurant(val code: String, val name: String, val categories: List<Category>)
    /** A restaurant voucher: [percent] of the subtotal, or [amount]; from a [minimum] subtotal. */
    class Voucher(val code: String, val name: String, val percent: Int, val amount: Int, val minimum: Int)
    class OrderLine(val id: String, val name: String, val qty: Int, val price: Int)
    /** A guest's request (a restaurant order); status pending (unpaid) -> paid -> on progress -> Complete, or cancel. */
    class Order(
        val kodeOrder: String, val userId: String, val unitId: String, val roomId: String, val roomNumber: String,
        val kategori: String, val lines: List<OrderLine>, val subtotal: Long, val voucher: Long, val tax: Long,
        val service: Long, val total: Long, val vaCode: String, val expired: String, val date: String,
        var status: String = "pending", var paymentDate: String? = null
    )
    /** An event, a facility or a place of the recommendation area ([kind]: umum, trending, mostVisited). */
    class Place(val id: Int, val name: String, val address: String, val description: String, val images: List<String>,
                val startDate: String = "", val endDate: String = "", val kind: String = "")

    /** The PMS the hotel runs (checkPMS's Data.Version), or null when none is in use. */
    var pmsVersion: String? = null
    var frontDeskPhone = ""
    val wifi = CopyOnWriteArrayList<Wifi>()
    val restaurants = CopyOnWriteArrayList<Restaurant>()
    val vouchers = CopyOnWriteArrayList<Voucher>()
    val orders = CopyOnWriteArrayList<Order>()
    val events = CopyOnWriteArrayList<Place>()
    val facilities = CopyOnWriteArrayList<Place>()
    val areas = CopyOnWriteArrayList<Place>()

    fun reset(url: String) {
        pmsVersion = "Protel"
        frontDeskPhone = "+62215550100"
        wifi.clear(); restaurants.clear(); vouchers.clear(); orders.clear(); events.clear(); facilities.clear(); areas.clear()
        wifi += listOf(Wifi("Boja-Guest", "farmstay2024"), Wifi("Boja-Lobby", "welcome123"))
        restaurants += Restaurant("RST1", "Farm Kitchen", listOf(
            Category("C1", "Main Course", listOf(MenuItem("M1", "Nasi Goreng Kampung", 45000, 10, 5), MenuItem("M2", "Farm Burger", 65000, 10, 5))),
            Category("C2", "Drinks", listOf(MenuItem("D1", "Fresh Milk", 20000, 10, 5)))
        ))
        restaurants += Restaurant("RST2", "Coffee Corner", listOf(
            Category("C3", "Coffee", listOf(MenuItem("K1", "Kopi Tubruk", 15000, 10, 0)))
        ))
        vouchers += Voucher("FARM10", "Farm 10%", 10, 0, 50000)
        vouchers += Voucher("HEMAT20K", "Save Rp 20.000", 0, 20000, 150000)
        val img = { n: String -> listOf(url + "img/$n-1.png", url + "img/$n-2.png") }
        events += Place(1, "Harvest Festival", "Boja Farm field", "Pick your own vegetables", img("harvest"), "2030-06-01", "2030-06-03")
        events += Place(2, "Milking Class", "Cow barn", "Learn to milk a cow", img("milking"), "2020-01-10", "2020-01-10")
        facilities += Place(1, "Swimming Pool", "Garden wing", "Open 06:00-20:00", img("pool"))
        facilities += Place(2, "Kids Farm", "East barn", "Feed the rabbits", img("kidsfarm"))
        areas += Place(1, "Boja Market", "Jl. Raya Boja", "Traditional market", img("market"), kind = "umum")
        areas += Place(2, "Curug Sewu", "Kendal", "Waterfall", img("curug"), kind = "trending")
        areas += Place(3, "Gua Kreo", "Semarang", "Monkey cave", img("kreo"), kind = "mostVisited")
    }
}

/** A room the guest occupies: one unit of an ongoing booking, with the number the hotel gave it. */
class GuestRoom(val id: String, val roomId: String, val roomNumber: String, val userId: String)

/** The rooms of every ongoing booking, numbered per room type in booking order (type 1 -> 101, 102, ...). */
fun HotelBackend.guestRooms(): List<GuestRoom> {
    val next = HashMap<String, Int>()
    return bookings.filter { it.status == "ongoing" }.flatMap { b ->
        (1..b.totalRoom).map { k ->
            val n = next.merge(b.roomId, 1, Int::plus)!!
            GuestRoom("${b.bookingCode}-$k", b.roomId, b.roomId + "%02d".format(n), b.userId)
        }
    }
}

private fun now(pattern: String, plusMs: Long = 0) = SimpleDateFormat(pattern).format(Date(System.currentTimeMillis() + plusMs))

private fun orderJson(o: ServiceState.Order) = JsonObject().apply {
    addProperty("kodeOrder", o.kodeOrder); addProperty("roomNumber", o.roomNumber); addProperty("idRoom", o.roomId)
    addProperty("kategori", o.kategori); addProperty("status", o.status); addProperty("dates", o.date)
    addProperty("subtotal", o.subtotal.toString()); addProperty("voucher", o.voucher.toString())
    addProperty("totalTax", o.tax.toString()); addProperty("totalService", o.service.toString())
    addProperty("total", o.total.toString()); addProperty("vaCode", o.vaCode); addProperty("expired", o.expired)
    addProperty("paymentType", "va"); addProperty("paymentDate", o.paymentDate)
    add("myRequest", JsonArray().apply {
        o.lines.forEachIndexed { i, l ->
            add(JsonObject().apply {
                addProperty("idOrderDetail", i + 1); addProperty("qty", l.qty); addProperty("harga", l.price)
                addProperty("kodeOrder", o.kodeOrder); addProperty("namaService", l.name)
            })
        }
    })
}

/** An event ("Event"), a facility ("Fasilitas") or a place ("Lokasi") in the keys the app reads for it. */
private fun placeJson(p: ServiceState.Place, kind: String) = JsonObject().apply {
    val images = JsonArray().apply { p.images.forEach { add(JsonObject().apply { addProperty("urlImg", it) }) } }
    addProperty("id", p.id.toString()); addProperty("gambar", p.images.first())
    addProperty("nama", p.name); addProperty("deskripsi", p.description)
    addProperty("nama$kind", p.name); addProperty("alamat$kind", p.address); addProperty("deskripsi$kind", p.description)
    when (kind) {
        "Event" -> { addProperty("startDate", p.startDate); addProperty("endDate", p.endDate); add("gambarEvent", images) }
        "Fasilitas" -> add("gbrFasilitas", images)
        else -> { addProperty("jenisLokasi", p.kind); addProperty("jarakLokasi", "%.1f".format(p.id * 2.5)); add("gambarLokasi", images) }
    }
}

fun HotelBackend.serviceRoutes() {
    val s = services
    fun HotelBackend.Call.rooms() = guestRooms().filter { it.userId == user?.userId }

    route("getRoomNumber") { call ->
        call.user ?: return@route fail("Session expired")
        ok(call.rooms().map { mapOf("id" to it.id, "roomId" to it.roomId, "roomNumber" to it.roomNumber) })
    }
    route("getCallWithUs") { call ->
        call.user ?: return@route fail("Session expired")
        ok(mapOf("noTelp" to s.frontDeskPhone))
    }
    route("checkPMS") { _ ->
        val version = s.pmsVersion
        ok(mapOf("Data" to mapOf("Version" to version)), if (version != null) "Using PMS" else "Not using PMS")
    }
    route("mobileConfig") { ok(config.toMap()) }
    // The open-request counter: the guest's requests not yet complete or cancelled.
    route("onGoing") { call ->
        val user = call.user ?: return@route fail("Session expired")
        ok(listOf(s.orders.count { it.userId == user.userId && it.status != "Complete" && it.status != "cancel" }.toString()))
    }
    route("loadWifi") { call ->
        call.user ?: return@route fail("Session expired")
        ok(s.wifi.map { mapOf("name" to it.name, "password" to it.password) })
    }

    route("getListResto") { call ->
        call.user ?: return@route fail("Session expired")
        ok(s.restaurants.map { mapOf("code" to it.code, "name" to it.name, "currency" to mapOf("code" to "IDR", "symbol" to "Rp")) })
    }
    route("getResto") { call ->
        call.user ?: return@route fail("Session expired")
        val resto = s.restaurants.firstOrNull { it.code == call.str("code") } ?: return@route fail("Restaurant not found")
        ok(mapOf("code" to resto.code, "name" to resto.name, "sections" to listOf(mapOf("categories" to resto.categories.mapIndexed { i, c ->
            mapOf("id" to c.id, "name" to c.name, "availableStatus" to "AVAILABLE", "sequence" to i, "items" to c.items.mapIndexed { j, m ->
                mapOf("id" to m.id, "name" to m.name, "price" to m.price, "tax" to m.tax, "taxId" to 1, "service" to m.service,
                    "serviceId" to 2, "sequence" to j, "availableStatus" to if (m.available) "AVAILABLE" else "UNAVAILABLE",
                    "photos" to if (m.photo) listOf(url + "img/${m.id}.png") else emptyList(), "specifications" to "", "modifiers" to "")
            })
        }))))
    }
    route("loadVoucherResto") { call ->
        call.user ?: return@route fail("Session expired")
        ok(s.vouchers.map {
            mapOf("discountCode" to it.code, "discountName" to it.name, "discountType" to if (it.percent > 0) "percent" else "nominal",
                "value" to if (it.percent > 0) "${it.percent}%" else "Rp ${it.amount}", "canBeCombine" to "0",
                "desc" to "Min. order Rp ${it.minimum}", "exp" to now("yyyy-MM-dd", 30L * 24 * 3600_000))
        })
    }
    route("checkVoucherResto") { call ->
        call.user ?: return@route fail("Session expired")
        val v = s.vouchers.firstOrNull { it.code == call.str("discCode") } ?: return@route fail("Voucher not found")
        val total = call.str("total")?.toIntOrNull() ?: 0
        if (total < v.minimum) return@route fail("Minimum order for this voucher is Rp ${v.minimum}")
        val value = if (v.percent > 0) total * v.percent / 100 else minOf(v.amount, total)
        ok(mapOf("value" to value.toString()), "Voucher ${v.code} applied")
    }
    route("createOrder") { call ->
        val user = call.user ?: return@route fail("Session expired")
        val room = call.rooms().firstOrNull { it.id == call.str("id") } ?: return@route fail("You have no room to deliver to")
        val data = call.payload.getAsJsonObject("data") ?: return@route fail("Order is empty")
        val resto = s.restaurants.firstOrNull { it.code == call.str("kodeResto", data) } ?: return@route fail("Restaurant not found")
        if (call.str("deliveryLocation", data).isNullOrBlank()) return@route fail("Delivery location is empty")
        val menu = resto.categories.flatMap { it.items }
        val lines = data.getAsJsonArray("items")?.map { it.asJsonObject }.orEmpty().map { j ->
            val m = menu.firstOrNull { it.id == call.str("id", j) } ?: return@route fail("Item not on the menu")
            if (!m.available) return@route fail("${m.name} is not available")
            m to (call.str("quantity", j)?.toIntOrNull() ?: 0)
        }.filter { it.second > 0 }
        if (lines.isEmpty()) return@route fail("Order is empty")
        val subtotal = lines.sumOf { (m, q) -> m.price.toLong() * q }
        val price = data.getAsJsonObject("price") ?: JsonObject()
        val code = call.str("voucherCode", price)
        val voucherValue = if (code == null) 0L else {
            val v = s.vouchers.firstOrNull { it.code == code } ?: return@route fail("Voucher not found")
            if (subtotal < v.minimum) return@route fail("Minimum order for this voucher is Rp ${v.minimum}")
            if (v.percent > 0) subtotal * v.percent / 100 else minOf(v.amount.toLong(), subtotal)
        }
        // Service on the discounted line, tax on the discounted line plus its service (as the app shows it).
        var service = 0.0; var tax = 0.0
        lines.forEach { (m, q) ->
            val line = m.price.toDouble() * q * (1 - voucherValue.toDouble() / subtotal)
            service += line * m.service / 100
            tax += (line + line * m.service / 100) * m.tax / 100
        }
        val kode = "ORD" + (1000 + s.orders.size + 1)
        val order = ServiceState.Order(kode, user.userId, room.id, room.roomId, room.roomNumber, resto.name,
            lines.map { (m, q) -> ServiceState.OrderLine(m.id, m.name, q, m.price) }, subtotal, voucherValue,
            tax.roundToLong(), service.roundToLong(), subtotal - voucherValue + tax.roundToLong() + service.roundToLong(),
            "8808" + (10000000 + s.orders.size + 1), now("yyyy-MM-dd HH:mm:ss", 24 * 3600_000L), now("dd MMM yyyy"))
        s.orders += order
        ok(mapOf("webview" to url + "pay/$kode", "id" to 0, "roomNumber" to room.roomNumber, "userId" to user.userId))
    }
    // The guest's requests, grouped by room, then by day.
    route("getMyRequest") { call ->
        val user = call.user ?: return@route fail("Session expired")
        val mine = s.orders.filter { it.userId == user.userId }
        if (mine.isEmpty()) return@route fail("You have no request yet")
        ok(mine.groupBy { it.roomNumber }.map { (number, list) ->
            mapOf("roomNumber" to number, "idRoom" to list.first().roomId, "data" to list.groupBy { it.date }.map { (date, byDay) ->
                mapOf("date" to date, "item" to byDay.map { mapOf("kodeOrder" to it.kodeOrder, "kategori" to it.kategori, "status" to it.status) })
            })
        })
    }
    route("getDetailRequest") { call ->
        val user = call.user ?: return@route fail("Session expired")
        val o = s.orders.firstOrNull { it.kodeOrder == call.str("kodeOrder") && it.userId == user.userId }
            ?: return@route fail("Request not found")
        ok(orderJson(o))
    }

    route("loadListEvent") {
        val today = now("yyyy-MM-dd")
        val (on, past) = s.events.partition { it.endDate >= today }
        ok(mapOf("onGoing" to on.map { placeJson(it, "Event") }, "recently" to past.map { placeJson(it, "Event") }))
    }
    route("loadDetailEvent") { call ->
        val e = s.events.firstOrNull { it.id.toString() == call.str("id") } ?: return@route fail("Event not found")
        ok(placeJson(e, "Event"))
    }
    route("loadListFacilities") { ok(s.facilities.map { placeJson(it, "Fasilitas") }) }
    route("loadDetailFacilities") { call ->
        val f = s.facilities.firstOrNull { it.id.toString() == call.str("id") } ?: return@route fail("Facility not found")
        ok(placeJson(f, "Fasilitas"))
    }
    route("loadListRecommendationArea") {
        ok(listOf("umum", "trending", "mostVisited").associateWith { k -> s.areas.filter { it.kind == k }.map { placeJson(it, "Lokasi") } })
    }
}
