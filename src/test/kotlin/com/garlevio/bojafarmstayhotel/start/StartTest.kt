/*
 * Checks the splash screen and the main screen with its bottom tabs, under Robolectric with the
 * shared backend. The splash fetches the mobile configuration into the mobileConfig preferences
 * and shows its titles. It starts the main screen after a timer, unless it was left early or a
 * notification payload routed it elsewhere. On the main screen each tab swaps a fragment into
 * fl_wrapper, and whether userLogin holds a live session decides which fragment appears. The
 * directReservation preference, written by a routed splash, opens the main screen on Trips once
 * and is then cleared.
 */
package com.garlevio.bojafarmstayhotel.start

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.garlevio.bojafarmstayhotel.AppTest
import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.SplashScreenActivity
import com.garlevio.bojafarmstayhotel.account.AccountFragment
import com.garlevio.bojafarmstayhotel.auth.AuthFragment
import com.garlevio.bojafarmstayhotel.auth.AuthFragmentTrips
import com.garlevio.bojafarmstayhotel.book.BookFragment
import com.garlevio.bojafarmstayhotel.register.RegisterActivity
import com.garlevio.bojafarmstayhotel.signin.SignInActivity
import com.garlevio.bojafarmstayhotel.trips.TripsFragment
import com.garlevio.bojafarmstayhotel.ui.chat.socketIO.ChatSocketIOActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.myrequest.MyRequestActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The start: the splash and the main screen with its tabs. */
class StartTest : AppTest() {

    /**
     * Selecting an item only queues the fragment change; idling the main looper lets it commit
     * before the container is read.
     */
    private fun tab(main: MainActivity, item: Int): Fragment {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = item
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.findFragmentById(R.id.fl_wrapper)!!
    }

    /**
     * Each call takes the next queued start, so a second call after one start returns null.
     */
    private fun next(activity: AppCompatActivity) = shadowOf(activity).nextStartedActivity

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as it is drawn, for the logo's place
    fun splashShowsTheBrandingThenOpensTheMainScreen() {
        // A title set in the backend config, to see it reach the splash text.
        backend.config["splashScreenTitle"] = "Getting your room ready"
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // homeTitle appearing in the preferences shows the configuration has been fetched and
        // stored.
        waitFor("the mobile configuration") { pref("mobileConfig", "homeTitle") != null }
        assertEquals("Getting your room ready", splash.findViewById<TextView>(R.id.title_preparing).text.toString())
        // With the splash image shown, the pulsing logo covers none of the titles.
        waitFor("the splash image") { splash.findViewById<View>(R.id.rlRoot).isShown }
        // 100 ms of main-looper time before the views are measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        fun box(id: Int) = Rect().also { assertTrue(splash.findViewById<View>(id).getGlobalVisibleRect(it)) }
        // Negative insets grow the box by a tenth of its size on each side: a 100 by 100 logo
        // becomes 120 by 120, the size at the peak of its 1.2x pulse.
        val logo = box(R.id.btnSplash).apply { inset(-width() / 10, -height() / 10) } // as its 1.2x pulse draws it
        for (title in listOf(R.id.title_preparing, R.id.title_in_hotel, R.id.title_experience)) {
            assertFalse(Rect.intersects(logo, box(title)))
        }
        assertEquals(backend.config["homeBg"], pref("mobileConfig", "homeBg"))
        // Nothing has started yet: the main screen waits for the splash timer.
        assertEquals(null, next(splash))
        // Six more seconds let the timer start the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(MainActivity::class.java.name, next(splash).component!!.className)
    }

    @Test
    fun leavingTheSplashEarlyOpensNothing() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        // Leaving after 2 s means the later timer starts nothing, even after 6 more seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        splash.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertNull(next(splash.get()))
    }

    @Test
    fun aNotificationPayloadRoutesTheSplashAndMarksTheReservation() {
        for ((payload, screen) in listOf("8" to MainActivity::class.java, "4" to MyRequestActivity::class.java,
                "7" to ChatSocketIOActivity::class.java)) {
            val intent = Intent(context, SplashScreenActivity::class.java).putExtra("payload", payload)
            // create() alone is enough: the payload is routed during onCreate.
            val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, intent).create().get()
            assertEquals(screen.name, next(splash).component!!.className)
            // Every routed payload also marks directReservation, so the main screen will open on
            // Trips.
            assertEquals("activeTrips", pref("directReservation", "direct"))
            // The routed screen stays: the splash starts no timer to the main screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
            assertNull(next(splash))
        }
    }

    @Test
    fun loggedOutTabsShowTheAuthScreensThatOpenRegisterAndSignIn() {
        // An expired session counts as logged out.
        context.getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit()
            .putString("expired", "2000-01-01 00:00:00").commit()
        // With the session expired, the tabs show the sign-in prompts instead of trips and
        // account.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The screens draw their own header bars: the theme adds no action bar.
        assertNull(main.supportActionBar)
        // Book is the tab shown first.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fl_wrapper) is BookFragment)
        val trips = tab(main, R.id.miTrips)
        assertTrue(trips is AuthFragmentTrips)
        // Join on the Trips prompt opens registration.
        trips.requireView().findViewById<android.view.View>(R.id.btnJoin).performClick()
        assertEquals(RegisterActivity::class.java.name, next(main).component!!.className)
        val account = tab(main, R.id.miAccount)
        assertTrue(account is AuthFragment)
        // Login on the Account prompt opens sign-in.
        account.requireView().findViewById<android.view.View>(R.id.btnLogin).performClick()
        assertEquals(SignInActivity::class.java.name, next(main).component!!.className)
        assertTrue(tab(main, R.id.miBook) is BookFragment)
    }

    @Test
    fun signedInTabsShowTripsAndAccountAndThePushTokenIsRegistered() {
        val guest = backend.addUser("Rina", "rina@example.com", "081234567890", "secret1")
        // signIn stores a live session, so MainActivity treats the guest as signed in.
        signIn(guest)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opening the main screen registers a push token for the user with the backend.
        waitFor("the push token to reach the backend") { backend.pushTokens[guest.userId] != null }
        assertTrue(tab(main, R.id.miTrips) is TripsFragment)
        assertTrue(tab(main, R.id.miAccount) is AccountFragment)
    }

    @Test
    fun aReservationFromANotificationOpensTrips() {
        context.getSharedPreferences("directReservation", Context.MODE_PRIVATE).edit()
            .putString("direct", "activeTrips").commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.id.miTrips, main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId)
        // The preference is removed once used, so the next start opens on the default tab.
        assertEquals(null, pref("directReservation", "direct"))
    }

    @Test
    fun backAsksBeforeLeaving() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Back opens a confirmation dialog instead of finishing.
        main.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertNotNull(dialog)
        assertTrue(!main.isFinishing)
        // Only the positive button finishes the activity.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isFinishing)
    }
}
