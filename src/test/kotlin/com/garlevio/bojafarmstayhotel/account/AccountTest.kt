package com.garlevio.bojafarmstayhotel.account

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.garlevio.bojafarmstayhotel.AppTest
import com.garlevio.bojafarmstayhotel.stubs.HotelBackend
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** The account tests' common steps: a guest with past stays, and the dialogs the screens show. */
abstract class AccountTest : AppTest() {
    /**
     * Stay dates use the current year, whatever day the tests run.
     */
    val year = LocalDate.now().year

    fun guest(): HotelBackend.User = backend.addUser("Rina Wulandari", "rina@example.com", "081234567890", "secret1")

    /** A past stay ("history") of [user] in room [roomId], its total the room's price for each night. */
    fun stay(user: HotelBackend.User, roomId: String, start: String, end: String): HotelBackend.Booking {
        // For example, $year-01-05 to $year-01-07 is 2 nights; at 850,000 a night for room 1, the
        // total is 1,700,000.
        val nights = ChronoUnit.DAYS.between(LocalDate.parse(start), LocalDate.parse(end)).toInt()
        // The first value is BK followed by the next ordinal, so the first booking gets BK1.
        val b = HotelBackend.Booking("BK${backend.bookings.size + 1}", user.userId, roomId, start, end, 2, 1,
            backend.rooms[roomId]!!.price * nights, "history")
        backend.bookings.add(b)
        return b
    }

    /**
     * getShownDialogs also keeps dialogs that were already dismissed, so only the ones still
     * showing count.
     */
    fun shown(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The message of the dialog shown last, once one is showing. */
    fun message(): String? = shown().mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }.lastOrNull()

    fun waitMessage(text: String) = waitFor("the message \"$text\" (last: ${message()})") { message() == text }

    /** The view [id] of the last showing dialog that has one. */
    fun <T : View> inDialog(id: Int): T = shown().last { it.findViewById<View>(id) != null }.findViewById(id)

    fun type(id: Int, text: String) = inDialog<TextView>(id).setText(text)

    fun tap(id: Int) = inDialog<View>(id).performClick()
}
