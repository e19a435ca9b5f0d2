/*
 * Drives the Trips tab and the booking screens it opens, for a signed-in guest, against the fake
 * backend's booking list. Each test adds the guest, seeds bookings, opens the main screen on
 * Trips, and polls with settle, which advances the main looper 50 ms per round so requests, lists
 * and layouts complete. Row taps start activities through the application: started takes the next
 * intent from there and open builds that activity from it. The preferences the screens pass
 * between each other, such as payNow, service, idCheckIn and room, are read back with pref. A
 * booking's stage is its status string, which the tests both set and assert on the backend
 * objects.
 */
package com.garlevio.bojafarmstayhotel.trips

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garlevio.bojafarmstayhotel.AppTest
import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.stubs.HotelBackend
import com.garlevio.bojafarmstayhotel.stubs.tripsRoutes
import com.garlevio.bojafarmstayhotel.ui.book.room.RoomActivity
import com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing.CheckInActivity
import com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing.CheckOutActivity
import com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing.DetailOnGoingActivity
import com.garlevio.bojafarmstayhotel.ui.trips.active.paynow.PayNowActivity
import com.garlevio.bojafarmstayhotel.ui.trips.active.paynow.PayNowWebViewActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.ServiceTripsActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration
import java.time.LocalDate

class TripsTest : AppTest() {
    /**
     * Set by guest(); book() reads its userId, so guest() must run first.
     */
    private lateinit var user: HotelBackend.User

    /**
     * The account is stored in user and signed in, so the main screen opens with a session.
     */
    private fun guest() = backend.addUser("Sari Wulandari", "sari@mail.test", "081234567890", "secret1")
        .also { user = it; signIn(it) }

    /** A booking of the signed-in guest from [from] days after today, for [nights] nights. */
    private fun book(status: String, from: Long = 0, nights: Long = 2, roomId: String = "1", total: Int = 1700000) =
        HotelBackend.Booking("BK" + (backend.bookings.size + 501), user.userId, roomId,
            LocalDate.now().plusDays(from).toString(), LocalDate.now().plusDays(from + nights).toString(),
            2, 1, total, status).also { backend.bookings += it }

    /** Waits, letting a little simulated time pass each round for layout passes. */
    private fun settle(what: String, done: () -> Boolean) = waitFor(what) {
        // Advancing simulated time each round lets timers, responses and layout passes run between
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done()
    }

    /**
     * Only views that are shown count, so hidden panels and gone rows give no text; children are
     * walked depth first, in layout order.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Dismissed dialogs stay in the shadow's list, so only those still showing are read.
     */
    private fun dialogTexts() = ShadowDialog.getShownDialogs().filter(Dialog::isShowing).flatMap { texts(it.window!!.decorView) }

    /**
     * A list without an adapter counts 0, so settle keeps polling instead of failing.
     */
    private fun count(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    /** Row [i] of a list, scrolled into view (the active lists scroll sideways). */
    private fun row(a: Activity, id: Int, i: Int = 0): View {
        val rv = a.findViewById<RecyclerView>(id)
        // Views outside the scrolled range have no holder, so the list is scrolled first and the
        // holder awaited.
        rv.scrollToPosition(i)
        settle("row $i") { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Clicks the child view id inside a row or dialog view.
     */
    private fun tap(v: View, id: Int) = v.findViewById<View>(id).performClick()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The activity the last tap started, after checking it is [type]. */
    private fun <T : Activity> started(type: Class<T>): Intent =
        shadowOf(context as Application).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }

    /**
     * setup() runs the screen up to resumed, so it loads its data right away.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    /** The Trips tab of the main screen, tapped by a signed-in guest. */
    private fun tripsTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tab's lists are inflated only after the click, so the wait is for rvBookingPending
        // to exist.
        main.findViewById<View>(R.id.miTrips).performClick()
        settle("the Trips tab") { main.findViewById<View?>(R.id.rvBookingPending) != null }
        return main
    }

    private fun refresh(main: Activity) {
        // The listener is read from the layout's private field and called directly, as a
        // swipe-down would call it.
        val srl = main.findViewById<SwipeRefreshLayout>(R.id.srlBookingPending)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(srl)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Index 2 is HISTORY, as the tab titles in the first test show.
     */
    private fun historyTab(main: Activity) = main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()

    @Test
    fun tripsTabShowsTabsAndPoints() {
        guest()
        // A past stay of 1,250,000, the only booking; the point dialog is then expected to read
        // 125.
        book("history", from = -5, total = 1250000)
        val main = tripsTab()
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("ACTIVE", "SERVICES", "HISTORY"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        historyTab(main)
        settle("the history page") { count(main, R.id.rvBookingHistory) == 1 }
        main.findViewById<View>(R.id.btnPoint).performClick()
        settle("the point dialog") { "Your Point 125" in dialogTexts() }
    }

    @Test
    fun tripsListsAndPointsFailWhenTheSessionIsGone() {
        guest()
        // The backend forgets every token while the app keeps its own, so each request is refused.
        backend.tokens.clear()
        val main = tripsTab()
        settle("the errors") {
            dialogTexts().containsAll(listOf("Failed to get point member. Please try again", "Failed to get active trips. Please try again"))
        }
        historyTab(main)
        settle("the history error") { "Failed to get history trips. Please try again" in dialogTexts() }
    }

    @Test
    fun activeTripsListPendingUpcomingOngoingAndRefresh() {
        guest()
        // One booking per status; only pending, upcoming and ongoing have active lists, so each of
        // the three counts 1.
        book("pending", from = 3)
        book("upcoming", from = 0)
        book("ongoing", from = -1, nights = 1, roomId = "2").roomNumber = "201"
        book("history", from = -9); book("cancelled", from = 4)
        val main = tripsTab()
        settle("the three lists") {
            count(main, R.id.rvBookingPending) == 1 && count(main, R.id.rvBookingUpComing) == 1 &&
                count(main, R.id.rvBookingOnGoing) == 1
        }
        val pending = texts(row(main, R.id.rvBookingPending, 0))
        // The pending row shows the room, the payment method and the account number to pay into.
        assertTrue(pending.toString(), pending.containsAll(listOf("Deluxe Farm View", "BNI Virtual Account", "9881234567890")))
        assertTrue("Room : 201" in texts(row(main, R.id.rvBookingOnGoing, 0)))
        // A booking added after the lists loaded appears only after a refresh.
        book("pending", from = 6, roomId = "3")
        refresh(main)
        settle("the refreshed list") { count(main, R.id.rvBookingPending) == 2 }
    }

    @Test
    fun pendingBookingPaysNowOrCancels() {
        guest()
        val p = book("pending", from = 3)
        // p starts 3 days on and q 8; the taps below expect p as row 0 and q as row 1.
        val q = book("pending", from = 8, roomId = "3")
        val main = tripsTab()
        settle("the pending list") { count(main, R.id.rvBookingPending) == 2 }
        tap(row(main, R.id.rvBookingPending, 0), R.id.rlPayNow)
        // Pay Now stores the booking code in payNow before starting the pay screen.
        assertEquals(p.bookingCode, pref("payNow", "bookingCode"))
        val pay = open(PayNowActivity::class.java, started(PayNowActivity::class.java))
        settle("the booking's details") { text(pay, R.id.txtFullname) == "Sari Wulandari" }
        assertEquals(listOf(p.bookingDate, "081234567890", "sari@mail.test"),
            listOf(text(pay, R.id.txtBookingDate), text(pay, R.id.txtPhoneNumber), text(pay, R.id.txtEmail)))
        // The web screen is built without an intent; it loads the payment instruction page under
        // the backend's URL.
        val web = Robolectric.buildActivity(PayNowWebViewActivity::class.java).setup().get()
        assertEquals(backend.url + "booking/mobile/paymentinstruction?method=bniva&lang=en",
            shadowOf(web.findViewById<WebView>(R.id.wvPayment)).lastLoadedUrl)
        web.findViewById<View>(R.id.btnBackHome).performClick()
        started(MainActivity::class.java)

        tap(row(main, R.id.rvBookingPending, 1), R.id.rlCancel)
        settle("the question") { "Are you sure want to cancel this booking?" in dialogTexts() }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // On confirmation the backend marks q cancelled, the list reloads to one row and a success
        // dialog shows.
        settle("the cancel") { q.status == "cancelled" && count(main, R.id.rvBookingPending) == 1 && "Success" in dialogTexts() }
        // Paid meanwhile: the backend refuses, the row stays, and its pay-now details can't be had.
        backend.markPaid(p.bookingCode)
        // p is now paid, so the backend refuses its cancel.
        tap(row(main, R.id.rvBookingPending, 0), R.id.rlCancel)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle("the refusal") { "Failed to get active trips. Please try again" in dialogTexts() }
        // The backend now has p as upcoming, while the pending list still holds one row.
        assertEquals(listOf("upcoming", 1), listOf(p.status, count(main, R.id.rvBookingPending)))
        tap(row(main, R.id.rvBookingPending, 0), R.id.rlPayNow)
        open(PayNowActivity::class.java, started(PayNowActivity::class.java))
        // The pay screen also fails for the paid booking, making two such dialogs in all.
        settle("the pay-now error") { dialogTexts().count { it == "Failed to get active trips. Please try again" } == 2 }
    }

    @Test
    fun upcomingBookingChecksInWithItsGuests() {
        guest()
        // A stay starting today, so its row offers check-in.
        val b = book("upcoming", from = 0)
        val main = tripsTab()
        settle("the upcoming list") { count(main, R.id.rvBookingUpComing) == 1 }
        tap(row(main, R.id.rvBookingUpComing, 0), R.id.rlCheckIn)
        val checkIn = open(CheckInActivity::class.java, started(CheckInActivity::class.java))
        // The check-in screen starts with the account holder as its one guest.
        settle("the booking's guest") { count(checkIn, R.id.rvGuest) == 1 }
        assertEquals(listOf("Deluxe Farm View - Double Bed", b.bookingCode), listOf(text(checkIn, R.id.txtRoomName), text(checkIn, R.id.txtReservationNumber)))
        assertTrue("Sari Wulandari" in texts(row(checkIn, R.id.rvGuest, 0)))

        checkIn.findViewById<View>(R.id.btnAddGuest).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        fun type(id: Int, s: String) = sheet.findViewById<EditText>(id).setText(s)
        fun save(message: String) {
            sheet.findViewById<View>(R.id.btnSavePhoneNumber).performClick()
            settle(message) { message in dialogTexts() }
        }
        // Saving an empty sheet reports the missing name first.
        save("Fullname is Empty")
        type(R.id.txtInputFullname, "Budi Santoso"); type(R.id.txtInputPhoneNumber, "0812")
        type(R.id.txtInputEmail, "budi@mail.test"); type(R.id.txtInputAddress, "Bogor")
        save("Phone Number is invalid")
        type(R.id.txtInputPhoneNumber, "0812555012")
        sheet.findViewById<View>(R.id.btnSavePhoneNumber).performClick()
        settle("the second guest") { count(checkIn, R.id.rvGuest) == 2 }

        checkIn.findViewById<View>(R.id.btnConfirmCheckIn).performClick()
        // Confirming moves the booking to ongoing with a success dialog.
        settle("the check-in") { b.status == "ongoing" && "Your request check-in successfully" in dialogTexts() }
        // The backend stores the guests in the order they were listed, each as an object with a
        // name.
        assertEquals(listOf("Sari Wulandari", "Budi Santoso"), b.guests.map { it.get("name").asString })
    }

    @Test
    fun upcomingMenuRequestsServiceCallsHotelAndCancels() {
        guest()
        val b = book("upcoming", from = 5)
        // b, five days away, is row 0 and hides its check-in; the stay starting today is row 1.
        book("upcoming", from = 0)
        val main = tripsTab()
        settle("the upcoming list") { count(main, R.id.rvBookingUpComing) == 2 }
        val stay = row(main, R.id.rvBookingUpComing, 0)
        assertEquals(View.INVISIBLE, stay.findViewById<View>(R.id.rlCheckIn).visibility)
        // The popup's items by index: 0 opens service requests, 1 calls the hotel, 2 cancels.
        fun menu(item: Int) {
            tap(stay, R.id.rlMenu)
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(item))
            popup.dismiss() // as a tap on the item closes the menu
        }
        menu(0)
        started(ServiceTripsActivity::class.java)
        menu(1)                  // without the call permission it is asked for, and no call starts
        // Drains every start queued by the tap: the only one is the permission request, so no call
        // started.
        val asked = generateSequence { shadowOf(context as Application).nextStartedActivity }.map { it.action }.toList()
        assertEquals(listOf("android.content.pm.action.REQUEST_PERMISSIONS"), asked)
        shadowOf(context as Application).grantPermissions(Manifest.permission.CALL_PHONE)
        // With the permission granted, the same item starts a call to the hotel's number.
        menu(1)
        val call = shadowOf(context as Application).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_CALL, "tel:0215550100"), listOf(call.action, call.dataString))
        menu(2)
        val ask = ShadowDialog.getLatestDialog()
        ask.findViewById<View>(R.id.btnVerify).performClick()
        // The cancel dialog refuses an empty reason.
        settle("the empty reason") { "Please fill in your reason" in dialogTexts() }
        ask.findViewById<EditText>(R.id.txtDescription).setText("Plans changed")
        ask.findViewById<View>(R.id.btnVerify).performClick()
        // Once b is cancelled, the list reloads to one row, and the backend keeps the typed
        // reason.
        settle("the cancel") { b.status == "cancelled" && (count(main, R.id.rvBookingUpComing) == 1) }
        assertEquals("Plans changed", b.cancelReason)
        // The first row now shows today's stay, which can check in.
        assertEquals(View.VISIBLE, row(main, R.id.rvBookingUpComing, 0).findViewById<View>(R.id.rlCheckIn).visibility)
    }

    @Test
    fun ongoingStayRequestsServiceAndChecksOut() {
        guest()
        val b = book("ongoing", from = -2, nights = 2).apply { roomNumber = "105" }
        // b began 2 days ago for 2 nights, so it ends today; this stay ends 2 days from now, and
        // its row hides checkout.
        book("ongoing", from = -1, nights = 3, roomId = "2").roomNumber = "201"
        val main = tripsTab()
        settle("the ongoing list") { count(main, R.id.rvBookingOnGoing) == 2 }
        assertEquals(View.GONE, row(main, R.id.rvBookingOnGoing, 1).findViewById<View>(R.id.rlRequestCheckout).visibility)
        val stay = row(main, R.id.rvBookingOnGoing)
        tap(stay, R.id.rlRequestService)
        started(ServiceTripsActivity::class.java)
        // Requesting service stores the room number and the booking id under service.
        assertEquals(listOf("105", b.id.toString()), listOf(pref("service", "RoomNumber"), pref("service", "idRoom")))
        tap(stay, R.id.rlRequestCheckout)
        val out = open(CheckOutActivity::class.java, started(CheckOutActivity::class.java))
        assertEquals(listOf("Deluxe Farm View", b.bookingCode), listOf(text(out, R.id.txtTitle), text(out, R.id.txtRegistrationNumber)))
        out.findViewById<View>(R.id.btnConfirmCheckOut).performClick()
        // Checkout moves the booking to history.
        settle("the check-out") { b.status == "history" && "Your request check-out successfully" in dialogTexts() }
        // Once out, the backend has no such stay to check out.
        out.findViewById<View>(R.id.btnConfirmCheckOut).performClick()
        settle("the refusal") { "Failed to request check-out. Please try again" in dialogTexts() }
    }

    @Test
    fun tripDetailShowsUpcomingAndOngoingStays() {
        guest()
        val up = book("upcoming", from = 1)
        // The upcoming stay starts tomorrow; the ongoing one began yesterday in room 207 at
        // 2,800,000.
        val on = book("ongoing", from = -1, roomId = "2", total = 2800000).apply { roomNumber = "207" }
        book("history", from = -9, total = 500000)
        val main = tripsTab()
        settle("the lists") { count(main, R.id.rvBookingUpComing) == 1 && count(main, R.id.rvBookingOnGoing) == 1 }
        tap(row(main, R.id.rvBookingUpComing, 0), R.id.rlBackgroundRoomImage)
        val d = open(DetailOnGoingActivity::class.java, started(DetailOnGoingActivity::class.java))
        // Two summary rows for the two nights; row 1 shows 850,000, which is the 1,700,000 total
        // over two nights.
        settle("the upcoming stay") { text(d, R.id.txtRoomName) == "Deluxe Farm View" && count(d, R.id.rvSummary) == 2 }
        assertEquals(listOf("Double Bed", "Confirmation Number : ${up.bookingCode}", "2 Guest(s), 1 Room(s)", "Rp. 1,700,000.-", "Sari Wulandari"),
            listOf(R.id.txtCategoriBed, R.id.txtConfirmationNumber, R.id.txtGuestSum, R.id.txtTotalPriceRoom, R.id.txtFullname).map { text(d, it) })
        assertTrue("Rp. 850,000.-" in texts(row(d, R.id.rvSummary, 1)))
        assertTrue("- Breakfast for 2 guest(s)" in texts(row(d, R.id.rvPreference, 0)))
        d.findViewById<View>(R.id.rlBreakfast).performClick()       // no voucher before the stay: no QR code
        assertTrue("Voucher Code : " in dialogTexts())
        ShadowDialog.getLatestDialog().dismiss()
        d.findViewById<View>(R.id.btnPoint).performClick()
        settle("the points") { "Your Point : 50" in dialogTexts() }
        // Check-in from the detail: the backend refuses it before the day.
        d.findViewById<View>(R.id.llCheckIn).performClick()
        // Check-in from the detail stores the booking id under idCheckIn for the check-in screen.
        assertEquals(up.id.toString(), pref("idCheckIn", "id"))
        val checkIn = open(CheckInActivity::class.java, started(CheckInActivity::class.java))
        settle("the guest") { count(checkIn, R.id.rvGuest) == 1 }
        checkIn.findViewById<View>(R.id.btnConfirmCheckIn).performClick()
        settle("the refusal") { "Failed to request check-in. Please try again" in dialogTexts() }
        // The refusal leaves the booking upcoming.
        assertEquals("upcoming", up.status)

        tap(row(main, R.id.rvBookingOnGoing, 0), R.id.rlBackgroundRoomImage)
        val o = Robolectric.buildActivity(DetailOnGoingActivity::class.java, started(DetailOnGoingActivity::class.java))
            .setup().recreate().get()            // e.g. turned: the screen still shows its stay
        settle("the ongoing stay") { text(o, R.id.txtRoomName) == "Family Cottage" }
        // The ongoing detail adds the room number that the upcoming one lacks.
        assertEquals(listOf("Room Number : 207", "Family Bed", "Rp. 2,800,000.-"),
            listOf(R.id.txtRoomNumber, R.id.txtCategoriBed, R.id.txtTotalPriceRoom).map { text(o, it) })
        o.findViewById<View>(R.id.rlBreakfast).performClick()
        val qr = ShadowDialog.getLatestDialog()
        // The ongoing stay's voucher is its booking code after BF-, with none of its two guests
        // used yet.
        assertTrue(texts(qr.window!!.decorView).containsAll(listOf("Voucher Code : BF-${on.bookingCode}", "Pax : 0/2")))
        // Only a stay under way gets a generated QR image.
        assertNotNull(qr.findViewById<ImageView>(R.id.qrCode).drawable)

        // A stay the backend no longer has (cancelled elsewhere): the detail says so.
        up.status = "cancelled"
        // The row is still listed, but the backend has no such upcoming stay, so the detail
        // request fails.
        tap(row(main, R.id.rvBookingUpComing, 0), R.id.rlBackgroundRoomImage)
        open(DetailOnGoingActivity::class.java, started(DetailOnGoingActivity::class.java))
        settle("the detail error") { "Failed to get detail upcoming. Please try again" in dialogTexts() }
    }

    @Test
    fun historyListsPastStaysAndStaysAgain() {
        guest()
        // A past stay in room 2, ten days ago for three nights.
        val h = book("history", from = -10, nights = 3, roomId = "2")
        val main = tripsTab()
        historyTab(main)
        settle("the history list") { count(main, R.id.rvBookingHistory) == 1 }
        assertTrue(texts(row(main, R.id.rvBookingHistory, 0)).containsAll(listOf("Family Cottage", h.bookingCode)))
        // Stay Again fills the room preferences with today, tomorrow, one guest and one room, then
        // opens the room screen.
        tap(row(main, R.id.rvBookingHistory, 0), R.id.rlStayAgain)
        started(RoomActivity::class.java)
        val today = LocalDate.now()
        assertEquals(listOf(today.toString(), today.plusDays(1).toString(), "1", "1"),
            listOf("startDate", "endDate", "guest", "totalRoom").map { pref("room", it) })
        assertNotNull(pref("room", "startDateFormat"))
    }

    @Test
    fun oneBookingGoesFromPendingToHistory() {
        guest()
        // A pending stay from yesterday for one night, taken through every stage; the list is
        // refreshed after each backend change.
        val b = book("pending", from = -1, nights = 1)
        val main = tripsTab()
        settle("pending") { count(main, R.id.rvBookingPending) == 1 }
        backend.markPaid(b.bookingCode)
        refresh(main)
        settle("upcoming") { (count(main, R.id.rvBookingPending) == 0) && count(main, R.id.rvBookingUpComing) == 1 }
        tap(row(main, R.id.rvBookingUpComing, 0), R.id.rlCheckIn)
        val checkIn = open(CheckInActivity::class.java, started(CheckInActivity::class.java))
        settle("the guest") { count(checkIn, R.id.rvGuest) == 1 }
        checkIn.findViewById<View>(R.id.btnConfirmCheckIn).performClick()
        settle("ongoing") { b.status == "ongoing" }
        refresh(main)
        settle("the ongoing row") { count(main, R.id.rvBookingOnGoing) == 1 && (count(main, R.id.rvBookingUpComing) == 0) }
        tap(row(main, R.id.rvBookingOnGoing, 0), R.id.rlRequestCheckout)
        val out = open(CheckOutActivity::class.java, started(CheckOutActivity::class.java))
        out.findViewById<View>(R.id.btnConfirmCheckOut).performClick()
        settle("history") { b.status == "history" }
        historyTab(main)
        settle("the history row") { count(main, R.id.rvBookingHistory) == 1 }
    }

    @Test
    fun upcomingDetailOfARoomWithoutBedCategory() {
        guest()
        // The detail route is replaced by a minimal upcoming answer with no bed category.
        backend.route("getDetailUpcoming") { """{"status":{"statusCode":"000","statusDesc":"Success"},"payload":{"upComing":{"id":7,"room":"Garden Suite"}}}""" }
        try {
            // The detail screen reads the stay's type and id from detailActiveRoom, which a row
            // tap would otherwise write.
            context.getSharedPreferences("detailActiveRoom", 0).edit().putString("type", "UPCOMING").putString("id", "7").commit()
            val d = open(DetailOnGoingActivity::class.java, Intent(context, DetailOnGoingActivity::class.java))
            settle("the room name") { text(d, R.id.txtRoomName) == "Garden Suite" }
            // A missing category leaves the bed text empty.
            assertEquals("", text(d, R.id.txtCategoriBed))
        } finally {
            // Restores the standard trip routes even if an assertion failed.
            backend.tripsRoutes()
        }
    }

    @Test
    fun checkOutLeftWhileItsRequestIsPendingShowsNoDialogLater() {
        guest()
        book("ongoing", from = -2).roomNumber = "105"
        val main = tripsTab()
        settle("the ongoing list") { count(main, R.id.rvBookingOnGoing) == 1 }
        tap(row(main, R.id.rvBookingOnGoing, 0), R.id.rlRequestCheckout)
        val out = Robolectric.buildActivity(CheckOutActivity::class.java, started(CheckOutActivity::class.java)).setup()
        // Holding the route keeps the check-out request pending while the screen is left.
        backend.hold("requestCheckOut")
        out.get().findViewById<View>(R.id.btnConfirmCheckOut).performClick()
        repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }     // the request goes out
        out.pause().stop().destroy()
        backend.release()
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }    // its answer would be back
        // The late answer showed no success dialog after the screen was destroyed.
        assertTrue(dialogTexts().none { it.startsWith("Your request check-out") })
    }
}
