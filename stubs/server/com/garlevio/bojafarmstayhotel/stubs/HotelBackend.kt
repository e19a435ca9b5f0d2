// Stand-in for the hotel's REST backend (Constants.BASE_URL), which can't be had here: an in-memory
// server on a loopback port (okhttp3 MockWebServer) that answers each ApiService path
// ("api/<methodName>") from its state and the request, in the JSON shapes the app's models read:
// {"status":{"statusCode":"000"|"001","statusDesc":...},"payload":...}. Routes are grouped by job
// in the files beside this one; each registers its handlers with [route].
package com.garlevio.bojafarmstayhotel.stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class HotelBackend private constructor() {

    /** One request as a route sees it. */
    class Call(val request: RecordedRequest, val body: JsonObject, val backend: HotelBackend) {
        val token: String? get() = request.getHeader("accessToken")
            ?: request.getHeader("Authorization")?.removePrefix("Bearer ")
        /** The signed-in user the access token names, or null. */
        val user: User? get() = token?.let { backend.tokens[it] }?.let { backend.users[it] }
        val payload: JsonObject get() = body.getAsJsonObject("payload") ?: body
        fun str(name: String, from: JsonObject = payload): String? =
            from.get(name)?.takeUnless { it.isJsonNull }?.asString
    }

    class User(
        val userId: String,
        var name: String?,
        var email: String?,
        var phoneNumber: String?,
        var password: String?,
        var address: String? = null,
        var birthdayPlace: String? = null,
        var birthdayDate: String? = null,
        var statusEmail: String = "0",
        var statusPhoneNumber: String = "0"
    )

    /** A room type of the hotel's inventory. */
    class Room(val roomId: String, val name: String, val price: Int, val stock: Int, val maxGuest: Int)

    /** A reservation; status moves pending -> upcoming (paid) -> ongoing (checked in) -> history. */
    class Booking(
        val bookingCode: String,
        val userId: String,
        val roomId: String,
        val startDate: String,
        val endDate: String,
        val guest: Int,
        val totalRoom: Int,
        val total: Int,
        var status: String = "pending",
        val guests: MutableList<JsonObject> = mutableListOf()
    ) {
        /** The number the trips screens name a paid stay by; the room given at check-in; the day it was booked. */
        val id: Int = nextBookingId.incrementAndGet()
        var roomNumber: String? = null
        var cancelReason: String? = null
        val bookingDate: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
    }

    /** A voucher for room bookings: [percent] off, or [amount] off when percent is 0. */
    class RoomVoucher(
        val code: String, val name: String, val type: String, val percent: Int, val amount: Int,
        val canBeCombine: String, val desc: String, val expires: java.time.LocalDate, val minimum: Int = 0
    )

    private val server = MockWebServer()
    private val routes = ConcurrentHashMap<String, (Call) -> Any>()
    private val gson = Gson()

    val users = ConcurrentHashMap<String, User>()
    val tokens = ConcurrentHashMap<String, String>()          // access token -> userId
    /** The OTPs the backend issued, by phone number or email: what a guest would read in an SMS. */
    val otpInbox = ConcurrentHashMap<String, String>()
    val pushTokens = ConcurrentHashMap<String, String>()      // userId -> FCM token
    val rooms = ConcurrentHashMap<String, Room>()
    val roomVouchers = ConcurrentHashMap<String, RoomVoucher>()
    /** A guest's details sent with postOTPPCU, by phone number, until the OTP is verified. */
    val pendingGuests = ConcurrentHashMap<String, JsonObject>()
    val bookings = java.util.concurrent.CopyOnWriteArrayList<Booking>()
    /** Phone numbers whose register OTP was verified, so an account may be created for them. */
    val verifiedPhones: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** Forgot-password OTPs that were verified, by userId: what resetPassword accepts. */
    val resetGrants = ConcurrentHashMap<String, String>()
    /** The routes answered, in order: lets a test wait for a call whose answer the screen reads later. */
    val served = java.util.concurrent.CopyOnWriteArrayList<String>()
    /** Mobile configuration (branding) that loadMobileConfig serves. */
    val config = ConcurrentHashMap<String, String>()
    /** The in-stay services' state (ServiceRoutes.kt). */
    val services = ServiceState()
    /** A notification sent to a guest; getListNotif lists a guest's newest first. */
    class Notification(val userId: String, val content: String, val category: String, val cdate: String)
    val notifications = java.util.concurrent.CopyOnWriteArrayList<Notification>()
    /** Files uploadFile stored, by name (served back as "img/<name>"). */
    val uploads = ConcurrentHashMap<String, ByteArray>()
    /** A developer's demo post (testGetPosts). */
    class Post(val id: Int, val title: String, val body: String)
    val posts = java.util.concurrent.CopyOnWriteArrayList<Post>()

    val url: String get() = server.url("/").toString()

    /** Routes whose answers wait for [release]: a test leaves a screen while its call is pending. */
    private val holds = ConcurrentHashMap<String, java.util.concurrent.CountDownLatch>()
    /** Routes that drop the connection unanswered: a network failure. */
    val broken: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun hold(name: String) { holds[name] = java.util.concurrent.CountDownLatch(1) }

    fun release() { holds.values.forEach { it.countDown() }; holds.clear() }

    fun route(name: String, handler: (Call) -> Any) {
        routes[name] = handler
    }

    /** Empties the state and puts back the hotel's configuration; routes stay. */
    fun reset() {
        release(); broken.clear()
        users.clear(); tokens.clear(); otpInbox.clear(); pushTokens.clear(); config.clear()
        bookings.clear(); rooms.clear(); notifications.clear(); uploads.clear(); posts.clear()
        posts += listOf(Post(1, "Welcome", "The farm opens at seven."), Post(2, "Breakfast", "Served until ten."))
        verifiedPhones.clear(); resetGrants.clear(); served.clear()
        services.reset(url)
        listOf(
            Room("1", "Deluxe Farm View", 850000, 3, 2),
            Room("2", "Family Cottage", 1400000, 2, 4),
            Room("3", "Garden Suite", 1900000, 1, 2)
        ).forEach { rooms[it.roomId] = it }
        roomVouchers.clear(); pendingGuests.clear()
        val year = java.time.LocalDate.now().plusYears(1)
        listOf(
            RoomVoucher("FARM10", "Farm 10%", "Voucher", 10, 0, "-", "10% off your stay", year),
            RoomVoucher("STAY2", "Long stay", "Voucher", 0, 500000, "-", "Rp 500,000 off", year, 2000000)
        ).forEach { roomVouchers[it.code] = it }
        config.putAll(
            mapOf(
                "hotelId" to "1",
                "splashScreen" to url + "img/splash.png",
                "splashScreenTitle" to "Preparing your stay",
                "splashScreenSubtitle" to "in Boja Farmstay",
                "splashScrenDescription" to "A farm experience",
                "homeBg" to url + "img/home.png",
                "homeTitle" to "Welcome to Boja Farmstay",
                "homeSubtitle" to "Farmstay Hotel",
                "homeDescription" to "Book your stay with us",
                "signInBanner" to url + "img/signin.png",
                "registerBg" to url + "img/register.png",
                "otpBg" to url + "img/otp.png",
                "signupBgImg" to url + "img/signup.png"
            )
        )
    }

    fun addUser(name: String?, email: String?, phoneNumber: String?, password: String?): User {
        val user = User((users.size + 1001).toString(), name, email, phoneNumber, password)
        users[user.userId] = user
        return user
    }

    fun findUser(emailOrPhone: String?): User? =
        users.values.firstOrNull { emailOrPhone != null && (it.email == emailOrPhone || it.phoneNumber == emailOrPhone) }

    /** Starts a session for [user]: a new access token that expires in a day. */
    fun signIn(user: User): String {
        val token = UUID.randomUUID().toString()
        tokens[token] = user.userId
        return token
    }

    /** What only the payment gateway could do: marks a pending booking paid (a test's own call). */
    fun markPaid(bookingCode: String) {
        bookings.first { it.bookingCode == bookingCode }.status = "upcoming"
    }

    fun issueOtp(to: String): String {
        val otp = (100000 + (Math.random() * 900000).toInt()).toString()
        otpInbox[to] = otp
        return otp
    }

    fun expiry(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() + 24 * 3600_000L))

    fun ok(payload: Any? = null, desc: String = "Success"): JsonObject = envelope("000", desc, payload)

    fun fail(desc: String, code: String = "001"): JsonObject = envelope(code, desc, null)

    private fun envelope(code: String, desc: String, payload: Any?): JsonObject {
        val out = JsonObject()
        out.add("status", JsonObject().apply { addProperty("statusCode", code); addProperty("statusDesc", desc) })
        if (payload != null) out.add("payload", payload as? JsonElement ?: gson.toJsonTree(payload))
        return out
    }

    private fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath.orEmpty()
        if (path.startsWith("/img/")) return MockResponse().setHeader("Content-Type", "image/png")
            .setBody(okio.Buffer().write(uploads[path.removePrefix("/img/")] ?: PIXEL))
        val name = path.removePrefix("/api/")
        val handler = routes[name] ?: return MockResponse().setResponseCode(404)
        holds[name]?.await(30, java.util.concurrent.TimeUnit.SECONDS)
        if (name in broken) return MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AT_START)
        val text = request.body.readUtf8()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).let {
            if (it.isJsonObject) it.asJsonObject else JsonObject()
        }
        val answer = handler(Call(request, body, this))
        served += name
        return MockResponse().setHeader("Content-Type", "application/json")
            .setBody(if (answer is String) answer else gson.toJson(answer))
    }

    companion object {
        private val nextBookingId = java.util.concurrent.atomic.AtomicInteger(100)

        /** A 1x1 PNG the image routes serve for addresses with no uploaded bytes. */
        private val PIXEL = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGPwWR8AAAKWAUz5yDqGAAAAAElFTkSuQmCC"
        )

        /** The one backend of this JVM (the app builds its ApiService once), started on first use. */
        val shared: HotelBackend by lazy {
            HotelBackend().apply {
                server.dispatcher = object : Dispatcher() {
                    override fun dispatch(request: RecordedRequest) = this@apply.dispatch(request)
                }
                server.start(InetAddress.getByName("127.0.0.1"), 0)
                reset()
                startRoutes()
                signInRoutes()
                bookingRoutes()
                tripsRoutes()
                serviceRoutes()
                accountRoutes()
                notificationRoutes()
            }
        }
    }
}
