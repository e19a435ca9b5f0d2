/*
 * Tests for the bedding, bath, towel and housekeeping request screens, which all follow the same
 * path. The guest raises item counts, submits, writes a comment on the review screen and sends it.
 * The request ends up in the chatOrder preferences and then in the chat with the front desk. The
 * shared request helper drives that path for any of the four screens and returns the intent the
 * review screen started, so each test can check where it leads and what was stored.
 */
package com.garlevio.bojafarmstayhotel.service

import android.app.Activity
import android.widget.EditText
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.ui.chat.socketIO.ChatSocketIOActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.bath.BathActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.bedding.BeddingActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.housekeeping.HouseKeepingActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.towel.TowelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Bedding, bath, towel and housekeeping requests: choose, review with a comment, then the chat. */
class RoomRequestTest : ServiceTestBase() {

    /** Drives a request screen ([plus] taps, then [submit]) and its review ([comment], [send]); returns the chat's intent. */
    private fun request(screen: Class<out Activity>, plus: List<Int>, submit: Int, send: Int, comment: String) =
        Robolectric.buildActivity(screen).setup().get().run {
            // Each id in plus is tapped once, so an item listed twice, or reached by two different
            // plus buttons, ends up with a higher quantity.
            plus.forEach { click(it) }
            click(submit)
            // Each request screen opens its own review activity, so its class is taken from the
            // started intent's component instead of being passed in.
            val review = Robolectric.buildActivity(Class.forName(shadowOf(this).nextStartedActivity.component!!.className)
                .asSubclass(Activity::class.java)).setup().get()
            review.findViewById<EditText>(R.id.txtCommentsChat).setText(comment)
            review.click(send)
            // The last started activity of the review is the chat, and the caller gets its intent.
            shadowOf(review).nextStartedActivity
        }

    @Test
    fun beddingRequestReachesTheFrontDeskThroughTheChat() {
        checkedInGuest()
        // The chat message takes the room from the RoomNumber key of dataRoom, shown as "Room
        // Number : 102".
        prefs("dataRoom").edit().putString("RoomNumber", "102").commit()
        // btnPlusItem2Bedding and iconPlusItem2 both raise item 2, giving it quantity 2, while
        // item 3 gets 1.
        val chatIntent = request(BeddingActivity::class.java,
            listOf(R.id.btnPlusItem2Bedding, R.id.iconPlusItem2, R.id.btnPlusItem3Bedding), R.id.btnSubmit, R.id.btnSubmitReviewBedding, "Extra soft please")
        assertEquals(ChatSocketIOActivity::class.java.name, chatIntent.component?.className)
        assertEquals("Bedding & Pillow", pref("chatOrder", "kategori"))
        assertEquals("2", pref("chatOrder", "qtyItem2"))

        // Item names come from what the screen stored, so the test does not depend on the names in
        // the catalogue.
        val name2 = pref("chatOrder", "nameItem2")!!
        val name3 = pref("chatOrder", "nameItem3")!!
        Robolectric.buildActivity(ChatSocketIOActivity::class.java, chatIntent).setup()
        // The chat screen sends the stored order on start, and the stub chat server collects it
        // under the guest's id.
        waitFor("the order in the chat") { chat.messages(guest.userId).isNotEmpty() }
        val text = chat.messages(guest.userId).single().content
        assertEquals("Room Number : 102\nBedding & Pillow\n- $name2 (Qty: 2)\n- $name3 (Qty: 1)\n\nExtra soft please", text)
    }

    @Test
    fun bathTowelAndHousekeepingRequestsGoToTheChat() {
        checkedInGuest()
        for ((screen, request) in listOf(
            "Bath & Aminities" to listOf(BathActivity::class.java, R.id.btnPlusItem1Bath, R.id.btnSubmitBath, R.id.btnSubmitReviewBath),
            "Towel" to listOf(TowelActivity::class.java, R.id.btnPlusItem1Towel, R.id.btnSubmitTowel, R.id.btnSubmitReviewTowel),
            "House Keeping" to listOf(HouseKeepingActivity::class.java, R.id.btnPlusItem1HK, R.id.btnSubmitHK, R.id.btnSubmitReviewHK)
        )) {
            // The rows mix a class with resource ids, so the list is List<Any> and each entry
            // needs a cast.
            @Suppress("UNCHECKED_CAST")
            val chatIntent = request(request[0] as Class<out Activity>, listOf(request[1] as Int), request[2] as Int, request[3] as Int, "Now please")
            assertEquals(ChatSocketIOActivity::class.java.name, chatIntent.component?.className)
            assertEquals(screen, pref("chatOrder", "kategori"))
            // One tap on the first plus button gives item 1 a quantity of 1.
            assertEquals("1", pref("chatOrder", "qtyItem1"))
            assertTrue(pref("chatOrder", "nameItem1")!!.isNotBlank())
            assertEquals("Now please", pref("chatOrder", "comment"))
        }
    }

    @Test
    fun nothingChosenAsksForAnItemFirst() {
        checkedInGuest()
        // Each of the four screens and its own submit button are checked alike.
        for ((screen, submit) in listOf(BeddingActivity::class.java to R.id.btnSubmit, BathActivity::class.java to R.id.btnSubmitBath,
                TowelActivity::class.java to R.id.btnSubmitTowel, HouseKeepingActivity::class.java to R.id.btnSubmitHK)) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            activity.click(submit)
            settle()
            assertEquals("Please select an item first", dialogText())
            // No review screen may open when nothing was chosen.
            assertNull(shadowOf(activity).nextStartedActivity)
            dismissDialog()
        }
    }
}
