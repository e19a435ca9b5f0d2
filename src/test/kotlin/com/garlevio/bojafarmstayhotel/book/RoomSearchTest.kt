/*
 * Tests RoomActivity, which lists rooms free for the search stored in the "room" preferences by
 * searchPrefs, with a start three days out. The first test books away the Garden Suite, checks
 * that only the other two rooms are listed, and checks that tapping one writes its id, stock and
 * dates before opening RoomDetailActivity. The second test changes the dates through the
 * range-picker dialog fragment tagged "rlEndDate", then the guests, which leads to an empty state,
 * and then the rooms, which leaves only the Deluxe. Each change searches again.
 */
package com.garlevio.bojafarmstayhotel.book

import android.content.DialogInterface
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.AppTest
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.stubs.HotelBackend
import com.garlevio.bojafarmstayhotel.ui.book.room.RoomActivity
import com.garlevio.bojafarmstayhotel.ui.book.room.detail.RoomDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

class RoomSearchTest : AppTest() {
    private val start = LocalDate.now().plusDays(3)

    /**
     * Each row is measured and laid out through row(), because a RecyclerView only binds rows that
     * have been laid out.
     */
    private fun names(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.txtRoomName).text.toString() }

    @Test
    fun searchListsFreeRoomsAndOpensOne() {
        searchPrefs(start)
        // The hotel's only Garden Suite is taken for those nights.
        backend.bookings += HotelBackend.Booking("BKX", "999", "3", start.toString(), start.plusDays(1).toString(), 2, 1, 0)
        val a = Robolectric.buildActivity(RoomActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.rvRoomAvailable)
        // Treats a missing adapter as 0 rooms until the first results arrive.
        waitFor("the rooms") { list.adapter?.itemCount ?: 0 > 0 }
        assertEquals(listOf("Deluxe Farm View", "Family Cottage"), names(list))
        assertEquals("2 Room Left", row(list, 1).findViewById<TextView>(R.id.txtStockRoom).text.toString())

        row(list, 1).performClick()
        assertEquals(RoomDetailActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertEquals("2", pref("room", "roomId"))
        assertEquals("2", pref("room", "stock"))
        assertEquals(start.toString(), pref("room", "startDate"))
        // totalRoom keeps the "1" that searchPrefs wrote.
        assertEquals("1", pref("room", "totalRoom"))
    }

    @Test
    fun newDatesGuestsAndRoomsSearchAgain() {
        searchPrefs(start)
        val a = Robolectric.buildActivity(RoomActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.rvRoomAvailable)
        // With no extra bookings, all three rooms are free.
        waitFor("the rooms") { list.adapter?.itemCount == 3 }

        // The range picker: a week later, three nights.
        a.findViewById<View>(R.id.rlBtnStartDate).performClick()
        // The dialog exists only after the fragment has been shown, so it is polled for.
        waitFor("the range picker") { (a.supportFragmentManager.findFragmentByTag("rlEndDate") as DialogFragment?)?.dialog != null }
        val picker = (a.supportFragmentManager.findFragmentByTag("rlEndDate") as DialogFragment).dialog as AlertDialog
        // Takes the first two DatePickers in layout order, the start date and the end date.
        val (first, last) = views(picker.window!!.decorView) { it is DatePicker }.map { it as DatePicker }
        val from = start.plusDays(7)
        // DatePicker months start at 0, so 1 is subtracted from monthValue.
        first.updateDate(from.year, from.monthValue - 1, from.dayOfMonth)
        from.plusDays(3).let { last.updateDate(it.year, it.monthValue - 1, it.dayOfMonth) }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The new search is saved once its end date, three nights after from, is written.
        waitFor("the new dates") { pref("room", "endDate") == from.plusDays(3).toString() }

        // 5 guests in one room: no room holds them.
        a.findViewById<View>(R.id.rlButtonGuest).performClick()
        // Item 4 is the fifth entry, 5 guests, as the "5 GUEST" label confirms.
        pickPopup(4)
        waitFor("the empty state") { a.findViewById<View>(R.id.llNoData).visibility == View.VISIBLE }
        assertEquals("5 GUEST", a.findViewById<TextView>(R.id.txtGuest).text.toString())

        // 3 rooms (3 guests): only the Deluxe has three.
        a.findViewById<View>(R.id.rlButtonRoom).performClick()
        // Item 2 gives 3 rooms, and the Deluxe is the only room still listed.
        pickPopup(2)
        waitFor("the rooms") { a.findViewById<View>(R.id.llNoData).visibility == View.GONE && list.visibility == View.VISIBLE }
        assertEquals(listOf("Deluxe Farm View"), names(list))
    }
}
