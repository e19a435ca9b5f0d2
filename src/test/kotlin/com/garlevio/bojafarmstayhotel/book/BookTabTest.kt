/*
 * Exercises the home booking tab of MainActivity under Robolectric for three cases: a signed-in
 * guest's name, points, password banner and chat and notification badges; a session whose token
 * the backend no longer holds; and a signed-out visitor who picks dates and reserves. Each test
 * seeds the backend and shared preferences before start() builds the activity, so the tab's first
 * loads see that data. start() keeps the controller, so a test can pause and resume the screen and
 * leave() can tear it down after each test. waitFor polls for results that arrive later, such as
 * points, socket messages and badges.
 */
package com.garlevio.bojafarmstayhotel.book

import android.content.Context
import android.view.View
import android.widget.TextView
import com.garlevio.bojafarmstayhotel.AppTest
import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.signin.SignInActivity
import com.garlevio.bojafarmstayhotel.stubs.HotelBackend
import com.garlevio.bojafarmstayhotel.stubs.notify
import com.garlevio.bojafarmstayhotel.ui.account.updateprofile.UpdateProfileActivity
import com.garlevio.bojafarmstayhotel.ui.book.room.RoomActivity
import com.garlevio.bojafarmstayhotel.ui.chat.socketIO.ChatSocketIOActivity
import com.garlevio.bojafarmstayhotel.ui.notification.NotificationActivity
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.YearMonth

class BookTabTest : AppTest() {
    /**
     * Null until start() runs. It is kept so a test can pause and resume the same activity, and so
     * leave() can end it.
     */
    private var controller: ActivityController<MainActivity>? = null

    /**
     * setup() takes the activity through create, start and resume and makes it visible before it
     * is returned.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()

    /** Leaving the tab disconnects its chat socket. */
    @After
    fun leave() {
        // The ?. chain does nothing for a test that never called start().
        controller?.pause()?.stop()?.destroy()
    }

    private fun brand() {
        val edit = context.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE).edit()
        backend.config.forEach { (k, v) -> edit.putString(k, v) }
        // commit() writes at once rather than in the background, so the activity built afterwards
        // reads these values.
        edit.commit()
    }

    @Test
    fun signedInGuestSeesNamePointsAndChatBadge() {
        brand()
        val user = backend.addUser("Rina Farm", "rina@farm.test", "081234567890", null)
        signIn(user)
        backend.bookings += HotelBackend.Booking("BKPAST", user.userId, "1", "2026-01-02", "2026-01-03", 1, 1, 850000, "history")
        backend.notify(user, "Your room is ready")
        backend.notify(user, "Breakfast is served")
        // What Android does at the process's start: the manifest's FirebaseInitProvider initializes Firebase.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        val main = start()
        // The book tab is the fragment the activity places in fl_wrapper at launch.
        val fragment = main.supportFragmentManager.findFragmentById(R.id.fl_wrapper) as BookFragment
        assertEquals("Rina Farm", main.findViewById<TextView>(R.id.txtName).text.toString())
        assertEquals(backend.config["homeTitle"], main.findViewById<TextView>(R.id.txtDesc3).text.toString())

        // Points arrive after launch, so the field is polled first. The dialog opened next is
        // expected to show this loaded value.
        waitFor("the points") { fragment.pointMember == 85 }
        main.findViewById<View>(R.id.btnPoint).performClick()
        val point = ShadowDialog.getLatestDialog()
        assertEquals("Your Point : 85", point.findViewById<TextView>(R.id.txtYourPoint).text.toString())

        // No password yet: the banner offers to set one.
        val banner = main.findViewById<View>(R.id.rlUpdatePassword)
        waitFor("the update-password banner") { banner.visibility == View.VISIBLE }
        banner.performClick()
        // nextStartedActivity removes the intent it returns, so each later check sees only
        // activities started after this one.
        assertEquals(UpdateProfileActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertEquals("true", pref("updatePassword", "updateStatus"))
        assertEquals(View.GONE, banner.visibility)

        // The front desk answers: the unread count goes up over the socket.
        waitFor("the chat socket") { chat.sockets(user.userId) > 0 }
        // Leaving the screen and coming back keeps the badge live.
        controller!!.pause().resume()
        // The reply is sent only after the socket is connected and the screen has been paused and
        // resumed. This shows the badge still updates after that cycle.
        chat.reply(user.userId, "Welcome to Boja Farmstay")
        // Small, wide and 99+ variants. badge() returns the text of the first visible one, or ""
        // when all three are hidden.
        val chatBadges = intArrayOf(R.id.txtTotalChatSmall, R.id.txtTotalChat, R.id.txtTotalChatMax)
        // The expected text is the backend's own unread count for this user, not a fixed number.
        waitFor("the chat badge") { badge(main, *chatBadges) == chat.unreadCount(user.userId).toString() }

        main.findViewById<View>(R.id.btnChat).performClick()
        assertEquals(ChatSocketIOActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // Opening the chat clears the chat badge.
        assertEquals("", badge(main, *chatBadges))
        val notifBadges = intArrayOf(R.id.txtTotalNotifSmall, R.id.txtTotalNotif, R.id.txtTotalNotifMax)
        waitFor("the notification badge") { badge(main, *notifBadges) == "2" }
        main.findViewById<View>(R.id.btnNotification).performClick()
        assertEquals("", badge(main, *notifBadges))
        assertEquals(NotificationActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun sessionTheHotelNoLongerKnowsFailsThePointsAndAGuestWithAPasswordSeesNoBanner() {
        // This guest has a password, so the banner is expected to end up hidden.
        signIn(backend.addUser("Rina Farm", "rina@farm.test", "081234567890", "kebun#88"))
        // Clearing the tokens makes the signed-in session unknown to the backend, so the points
        // request fails.
        backend.tokens.clear()
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        val main = start()
        // messages() checks every dialog shown so far, so the failure is found even if a later
        // dialog covers it.
        waitFor("the failure") { "Failed to get point member. Please try again" in messages() }
        waitFor("the update-password banner to go") { main.findViewById<View>(R.id.rlUpdatePassword).visibility == View.GONE }
    }

    @Test
    fun guestPicksDatesThenReserves() {
        // No signIn here, so the tab is in its signed-out state and shows "Guest".
        val main = start()
        assertEquals("Guest", main.findViewById<TextView>(R.id.txtName).text.toString())
        // For a signed-out visitor, both buttons open SignInActivity. Each check consumes its
        // intent.
        for (button in listOf(R.id.btnChat, R.id.btnNotification)) {
            main.findViewById<View>(button).performClick()
            assertEquals(SignInActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        }
        main.findViewById<View>(R.id.btnPoint).performClick()
        // The point dialog's verify button also sends a signed-out visitor to sign-in.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnVerify).performClick()
        assertEquals(SignInActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)

        // Reserve with no dates picked searches tonight.
        main.findViewById<View>(R.id.btnReserve).performClick()
        // With no dates picked, the end date written is tomorrow.
        assertEquals(LocalDate.now().plusDays(1).toString(), pref("room", "endDate"))
        shadowOf(main).nextStartedActivity

        // The date dialog: two days of this month, then OK.
        main.findViewById<View>(R.id.rlStartDate).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val calendar = dialog.findViewById<View>(R.id.monthCalendarView)
        // Each day is found by its text. single() fails unless exactly one cell shows it, and the
        // click goes to the day text's parent cell.
        for (day in listOf("10", "12")) {
            (views(calendar) { it.id == R.id.calendarDayText && (it as TextView).text == day }.single().parent as View).performClick()
        }
        dialog.findViewById<View>(R.id.buttonOK).performClick()
        val month = YearMonth.now()
        assertEquals("10", main.findViewById<TextView>(R.id.btnStartDate1).text.toString())
        assertEquals("12", main.findViewById<TextView>(R.id.btnEndDate).text.toString())

        main.findViewById<View>(R.id.btnReserve).performClick()
        assertEquals(RoomActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // The picked days 10 and 12 are stored as full dates of the current month, and guest is
        // "1".
        assertEquals(month.atDay(10).toString(), pref("room", "startDate"))
        assertEquals(month.atDay(12).toString(), pref("room", "endDate"))
        assertEquals("1", pref("room", "guest"))
    }
}
