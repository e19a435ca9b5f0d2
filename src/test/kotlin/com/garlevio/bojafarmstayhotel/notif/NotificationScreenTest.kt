/*
 * Tests the notification screen's two tabs against notifications that notify() plants in the
 * stubbed backend. The first tab lists the signed-in guest's notifications, newest first, and
 * leaves out other guests' notifications. The MESSAGE tab is reached through the single
 * MessageFragment in the fragment manager, and its adapter lists its own subset. Other tests cover
 * the no-data views, an ended session, and a failed request whose answer arrives after the screen
 * is gone.
 */
package com.garlevio.bojafarmstayhotel.notif

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garlevio.bojafarmstayhotel.AppTest
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.stubs.notify
import com.garlevio.bojafarmstayhotel.ui.adapter.ListNotificationListAdapter
import com.garlevio.bojafarmstayhotel.ui.notification.NotificationActivity
import com.garlevio.bojafarmstayhotel.ui.notification.message.MessageFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.Date

class NotificationScreenTest : AppTest() {

    private fun open() = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()

    @Test
    fun listsTheGuestsNotificationsNewestFirstBesideAMessageTab() {
        val guest = backend.addUser("Ana", "ana@mail.test", "0811", "pw")
        val other = backend.addUser("Budi", "budi@mail.test", "0812", "pw")
        signIn(guest)
        // This notice is dated one hour (3,600,000 ms) before the breakfast notice, so it sorts
        // second.
        backend.notify(guest, "Your room is ready", at = Date(System.currentTimeMillis() - 3600_000))
        backend.notify(guest, "Breakfast is served until ten")
        backend.notify(other, "Not for Ana")
        // Category 9 is dated two hours back and category 7 is posted now, so the MESSAGE tab must
        // show the category 7 notice first.
        backend.notify(guest, "An earlier word from the desk", category = "9", at = Date(System.currentTimeMillis() - 7200_000))
        backend.notify(guest, "The front desk wrote to you", category = "7")

        val screen = open()
        val list = screen.findViewById<RecyclerView>(R.id.rvNotification)
        waitFor("the notifications") { (list.adapter?.itemCount ?: 0) > 0 }
        // Gives the RecyclerView time to lay out its rows so their texts become visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val texts = visibleTexts(screen)
        // The first two visible texts are the tab titles, and the filter keeps only the three
        // known texts, which checks that Budi's notice is absent and that the order is newest
        // first.
        assertEquals(listOf("NOTIFICATION", "MESSAGE"), texts.take(2))
        assertEquals(listOf("Breakfast is served until ten", "Your room is ready"),
            texts.filter { it in listOf("Breakfast is served until ten", "Your room is ready", "Not for Ana") })
        assertEquals(View.GONE, screen.findViewById<View>(R.id.llNoData).visibility)

        // The MESSAGE tab lists only the notifications that open the chat, newest first.
        screen.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        // Idles the main looper so the tab selection has moved the pager before its page is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, screen.findViewById<ViewPager>(R.id.view_pager).currentItem)
        val messages = messageTab(screen).findViewById<RecyclerView>(R.id.rvNotification)
        waitFor("the messages") { messages.adapter != null }
        assertEquals(listOf("The front desk wrote to you", "An earlier word from the desk"),
            (messages.adapter as ListNotificationListAdapter).listNotificationList.map { it.content })
    }

    /**
     * single throws unless exactly one MessageFragment is attached, and requireView throws if its
     * view has not been created yet.
     */
    private fun messageTab(screen: NotificationActivity) =
        screen.supportFragmentManager.fragments.single { it is MessageFragment }.requireView()

    @Test
    fun anEmptyListShowsNoDataAndAnEndedSessionShowsNothing() {
        val guest = backend.addUser("Ana", "ana@mail.test", "0811", "pw")
        signIn(guest)
        val empty = open()
        waitFor("the no-data view") { empty.findViewById<View>(R.id.llNoData).visibility == View.VISIBLE }

        // A notification that opens no chat leaves the MESSAGE tab with its no-data view.
        backend.notify(guest, "Your room is ready")
        val noMessages = open()
        waitFor("the notification") { noMessages.findViewById<RecyclerView>(R.id.rvNotification).adapter != null }
        waitFor("the MESSAGE tab's no-data view") { messageTab(noMessages).findViewById<View>(R.id.llNoData).visibility == View.VISIBLE }

        // Clearing the tokens ends the session: the backend answers with status 001, and the
        // screen then sets no adapter and shows no dialog.
        backend.tokens.clear()
        val ended = open()
        waitFor("the backend's refusal") { ShadowLog.getLogsForTag("TAG").any { it.msg == "Status Code : 001" } }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ended.findViewById<RecyclerView>(R.id.rvNotification).adapter)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun leavingBeforeTheListFailsShowsNothing() {
        signIn(backend.addUser("Ana", "ana@mail.test", "0811", "pw"))
        // The request is held until release() and is marked broken, so its failure arrives only
        // after the screen has been destroyed.
        backend.hold("getListNotif")
        backend.broken += "getListNotif"
        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup()
        screen.get().finish()
        screen.pause().stop().destroy()
        backend.release()
        // Sixty rounds of a 25 ms idle plus a 25 ms sleep give the released call at least 1.5 s of
        // real time to fail and be delivered.
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)); Thread.sleep(25) }
        // The failed answer was not handled after the screen was left (it would reach a detached fragment).
        assertTrue(ShadowLog.getLogsForTag("TAG").none { it.msg == "Status Code : null" })
        assertNull(ShadowDialog.getLatestDialog())
    }
}
