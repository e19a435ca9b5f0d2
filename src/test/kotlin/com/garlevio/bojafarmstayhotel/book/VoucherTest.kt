/*
 * Checks that a voucher picked on the promo screen reprices a room on the room detail screen. The
 * detail screen starts the promo screen through an intent, and the test replays that intent into a
 * separate Robolectric controller while the detail stays paused. The promo screen writes the
 * accepted code into the "voucherDetail" preferences and finishes, and the detail is then resumed
 * to pick it up. The stay price of Rp 1,700,000 decides which voucher is refused and what the
 * discounted total is.
 */
package com.garlevio.bojafarmstayhotel.book

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.AppTest
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.ui.book.room.detail.PromoActivity
import com.garlevio.bojafarmstayhotel.ui.book.room.detail.RoomDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

class VoucherTest : AppTest() {

    @Test
    fun chosenVoucherLowersTheRoomPrice() {
        // searchPrefs is given a date five days ahead, and the detail's starting total of Rp
        // 1,700,000 is the figure every later price is checked against.
        searchPrefs(LocalDate.now().plusDays(5))
        val detail = Robolectric.buildActivity(RoomDetailActivity::class.java).setup()
        val price = detail.get().findViewById<TextView>(R.id.txtTotalPriceRoom)
        waitFor("the room detail") { price.text.toString() == "Rp. 1,700,000.-" }
        // Two guests picked before choosing a voucher stay two when the detail reloads with it.
        detail.get().findViewById<View>(R.id.rlGuest).performClick()
        pickPopup(1)
        detail.get().findViewById<View>(R.id.btnVoucher).performClick()
        val next = shadowOf(detail.get()).nextStartedActivity
        // Pausing the detail matches it going to the background while the promo screen is in
        // front, and it is resumed only after the promo screen has finished.
        detail.pause()

        val promo = Robolectric.buildActivity(PromoActivity::class.java, next).setup().get()
        val list = promo.findViewById<RecyclerView>(R.id.rvVoucher)
        waitFor("the vouchers") { list.adapter?.itemCount == 2 }
        promo.findViewById<View>(R.id.btnVoucher).performClick()
        assertEquals("Voucher code is empty", lastMessage())

        // STAY2 needs a stay of Rp 2,000,000: refused.
        row(list, 1).performClick()
        waitFor("the refusal") { promo.findViewById<View>(R.id.llFailed).visibility == View.VISIBLE }
        assertTrue(promo.findViewById<TextView>(R.id.txtFailed).text.startsWith("Minimum stay price"))

        // Row 0 is FARM10, which the stored discount code below confirms, and its success text
        // replaces the earlier refusal.
        row(list, 0).performClick()
        waitFor("the voucher") { promo.findViewById<View>(R.id.llSuccess).visibility == View.VISIBLE }
        assertEquals("10% off your stay", promo.findViewById<TextView>(R.id.txtSuccess).text.toString())
        promo.findViewById<View>(R.id.btnVoucher).performClick()
        assertEquals("FARM10", pref("voucherDetail", "discCode"))
        assertTrue(promo.isFinishing)

        detail.resume()
        // 10% of Rp 1,700,000 is Rp 170,000, so the total falls to Rp 1,530,000, and the detail's
        // own voucher list then holds the one applied voucher.
        waitFor("the discounted price") { price.text.toString() == "Rp. 1,530,000.-" }
        assertEquals(1, detail.get().findViewById<RecyclerView>(R.id.rvVoucher).adapter!!.itemCount)
        assertEquals("2 Guest", detail.get().findViewById<TextView>(R.id.txtTotalGuest).text.toString())

        // Reopened with the voucher applied, the button keeps its type and combine flag.
        val again = Robolectric.buildActivity(PromoActivity::class.java).setup().get()
        again.findViewById<View>(R.id.btnVoucher).performClick()
        assertEquals(listOf("FARM10", "Voucher", "-"),
            listOf("discCode", "discountType", "canBeCombineVoucher").map { pref("voucherDetail", it) })
    }
}
