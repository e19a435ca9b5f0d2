package com.garlevio.bojafarmstayhotel.book

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.AppTest
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.signin.SignInActivity
import com.garlevio.bojafarmstayhotel.stubs.HotelBackend
import com.garlevio.bojafarmstayhotel.stubs.bookingRoutes
import com.garlevio.bojafarmstayhotel.ui.book.room.detail.RoomDetailActivity
import com.garlevio.bojafarmstayhotel.ui.book.room.detail.VerifyOTPActivity
import com.garlevio.bojafarmstayhotel.ui.book.room.payment.PaymentRoomActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

class RoomDetailTest : AppTest() {
    private val start = LocalDate.now().plusDays(5)

    private fun open(): RoomDetailActivity {
        searchPrefs(start)
        val a = Robolectric.buildActivity(RoomDetailActivity::class.java).setup().get()
        // The total is the last value to fill in, so its expected text is the sign that the detail
        // has loaded.
        waitFor("the room detail") { a.findViewById<TextView>(R.id.txtTotalPriceRoom).text.toString() == "Rp. 1,700,000.-" }
        return a
    }

    private fun text(a: RoomDetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Fills the guest form of [sheet] and saves it; returns the message shown, if any. */
    private fun save(sheet: Dialog, vararg fields: String): String? {
        // Compares the latest dialog before and after the click. If no new dialog appeared, the
        // form was accepted and save() returns null; otherwise it returns that dialog's message.
        val before = ShadowDialog.getLatestDialog()
        listOf(R.id.txtInputFullname, R.id.txtInputPhoneNumber, R.id.txtInputEmail, R.id.txtInputAddress)
            .zip(fields).forEach { (id, v) -> sheet.findViewById<EditText>(id).setText(v) }
        sheet.findViewById<View>(R.id.btnSavePhoneNumber).performClick()
        return if (ShadowDialog.getLatestDialog() === before) null else lastMessage()
    }

    @Test
    fun memberBooksTwoRoomsAndGoesToPayment() {
        val user = backend.addUser("Rina Farm", "rina@farm.test", "081234567890", "secret1")
        user.address = "Jl. Sawah 1"
        signIn(user)
        val a = open()
        assertEquals("Deluxe Farm View", text(a, R.id.txtNameRoom))
        assertEquals("1 Queen Bed", text(a, R.id.txtRoomBed))
        assertEquals("Rina Farm", text(a, R.id.txtFullname))
        assertEquals(3, a.findViewById<RecyclerView>(R.id.rvFacility).adapter!!.itemCount)
        assertEquals(2, a.findViewById<RecyclerView>(R.id.rvSummary).adapter!!.itemCount)
        assertEquals("Rp. 850,000.-", text(a, R.id.txtPriceRoom))

        a.findViewById<View>(R.id.rlRoom).performClick()
        // Item 1 is the second entry, two rooms. The total doubles from 1,700,000 to 3,400,000.
        pickPopup(1)
        waitFor("the price of two rooms") { text(a, R.id.txtTotalPriceRoom) == "Rp. 3,400,000.-" }
        a.findViewById<View>(R.id.rlGuest).performClick()
        // Item 2 gives 3 guests.
        pickPopup(2)
        assertEquals("3 Guest", text(a, R.id.txtTotalGuest))

        a.findViewById<View>(R.id.btnBookNow).performClick()
        waitFor("the payment page") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(PaymentRoomActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        val booking = backend.bookings.single()
        // The booking is stored as pending for the picked room and start date, with 2 rooms, 3
        // guests and the 3,400,000 total.
        assertEquals(listOf(user.userId, "1", "pending", start.toString()), listOf(booking.userId, booking.roomId, booking.status, booking.startDate))
        assertEquals(listOf(2, 3, 3400000), listOf(booking.totalRoom, booking.guest, booking.total))
        // The payment URL saved for the next screen is built from the new booking's code.
        assertEquals(backend.url + "pay/" + booking.bookingCode, pref("room", "urlPayment"))
    }

    @Test
    fun detailWithoutAVoucherListStillShows() {
        // Replaces the loadRoomDetail response with one whose dataSoc is an empty string, so no
        // vouchers are listed.
        backend.route("loadRoomDetail") { backend.ok(mapOf("detailRoomAvailable" to mapOf(
            "room" to "Deluxe Farm View - 1 Queen Bed", "image" to backend.url + "img/room1.png", "totalMalam" to "2",
            "totalRoom" to "1", "guest" to "1 Guest", "totalSoc" to "1700000", "totalSocAfterDisc" to "1700000",
            "canBeCombine" to "", "stayInformation" to "2 Night(s)", "kebijakanPembatalan" to "<p>Free cancellation</p>",
            "bookingDetail" to mapOf("roomId" to "1", "price" to 850000, "room" to 1, "dataSoc" to "")))) }
        try {
            // With no vouchers, discountTypeAwal is expected to be "-". finally restores the usual
            // booking routes even if this fails.
            assertEquals("-", open().let { pref("room", "discountTypeAwal") })
        } finally {
            backend.bookingRoutes()
        }
    }

    @Test
    fun memberWithoutAddressOrFreeRoomCannotBook() {
        // This user has no address, so Book now is expected to stop with a snackbar.
        signIn(backend.addUser("Rina Farm", "rina@farm.test", "081234567890", "secret1"))
        val a = open()
        a.findViewById<View>(R.id.btnBookNow).performClick()
        waitFor("the snackbar") { snackbar(a) == "Address is empty" }

        a.findViewById<View>(R.id.rlEdit).performClick()
        save(ShadowDialog.getLatestDialog(), "Rina Farm", "081234567890", "rina@farm.test", "Jl. Sawah 1")
        // Meanwhile every Deluxe room is booked.
        backend.bookings += HotelBackend.Booking("BKX", "999", "1", start.toString(), start.plusDays(2).toString(), 6, 3, 0)
        a.findViewById<View>(R.id.btnBookNow).performClick()
        waitFor("the failure") { lastMessage() == "Failed to get room detail. Please try again" }
        // Only the blocking booking exists, so the failed attempt created nothing.
        assertEquals(1, backend.bookings.size)
    }

    @Test
    fun guestFormChecksThenSendsAnOtpOrSignIn() {
        val a = open()
        a.findViewById<View>(R.id.btnBookNow).performClick()
        // Book now with no guest details asks for them instead of booking.
        assertEquals("Please Add Guest Information", lastMessage())

        a.findViewById<View>(R.id.btnAddGuest).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // Each case fixes the earlier fields. The expected order of checks is fullname, then
        // address, then phone, then email.
        assertEquals("Fullname is Empty", save(sheet, "", "", "", ""))
        assertEquals("Address is Empty", save(sheet, "Budi", "081298765432", "budi@farm.test", ""))
        assertEquals("Phone Number is invalid", save(sheet, "Budi", "0812", "budi@farm.test", "Jl. Kebun 2"))
        assertEquals("Email is invalid", save(sheet, "Budi", "081298765432", "budi-at-farm", "Jl. Kebun 2"))
        // No dialog means the form was accepted, and the phone then shows on the screen.
        assertNull(save(sheet, "Budi", "081298765432", "budi@farm.test", "Jl. Kebun 2"))
        assertEquals("081298765432", text(a, R.id.txtPhoneNumber))

        a.findViewById<View>(R.id.btnBookNow).performClick()
        waitFor("the OTP screen") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(VerifyOTPActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertEquals("Budi", pref("modelBiodata", "fullname"))
        // Book now sent a six-digit OTP to the guest's phone before opening the OTP screen.
        assertEquals(6, backend.otpInbox["081298765432"]?.length)

        // A phone the hotel already knows signs in instead.
        backend.addUser("Budi", "budi@farm.test", "081298765432", "pw")
        a.findViewById<View>(R.id.btnBookNow).performClick()
        waitFor("the sign-in") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(SignInActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertEquals("yes", pref("authLoginBooking", "isBooking"))
    }
}
