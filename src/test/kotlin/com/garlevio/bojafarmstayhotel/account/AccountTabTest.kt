/*
 * Drives MainActivity's Account tab against the backend. A signed-in guest sees the name, ID,
 * points and nights from past stays. Logging out clears the stored session and profile and reopens
 * MainActivity on the sign-in gate. A token the backend no longer knows shows the point-member
 * error, and each button starts its own screen.
 */
package com.garlevio.bojafarmstayhotel.account

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.auth.AuthFragment
import com.garlevio.bojafarmstayhotel.ui.account.accountactivity.AccountBillsActivity
import com.garlevio.bojafarmstayhotel.ui.account.cardmember.CardMemberActivity
import com.garlevio.bojafarmstayhotel.ui.account.helpcenter.HelpCenterActivity
import com.garlevio.bojafarmstayhotel.ui.account.memberbenefits.MemberBenefitsActivity
import com.garlevio.bojafarmstayhotel.ui.account.updateprofile.UpdateProfileActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class AccountTabTest : AccountTest() {

    /** Opens MainActivity on its Account tab; returns the activity and the tab's view once shown. */
    private fun accountTab(intent: Intent? = null): Pair<MainActivity, () -> View?> {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Setting selectedItemId runs the bottom bar's selection, as a tap on Account would.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.miAccount
        // The tab's view is looked up anew on each call of the returned function, since the
        // fragment appears only after the main looper runs.
        return main to { main.supportFragmentManager.fragments.firstOrNull { it is AccountFragment }?.view }
    }

    @Test
    fun accountTabShowsGuestPointsAndNightsThenLogsOut() {
        val user = guest()
        signIn(user)
        stay(user, "1", "$year-01-05", "$year-01-07")   // 1,700,000: 170 points, 2 nights
        stay(user, "2", "$year-01-10", "$year-01-12")   // 2,800,000: 280 points, 2 nights
        val (main, tab) = accountTab()
        // Both values arrive from the backend asynchronously: 170 + 280 points give 450, and 2 + 2
        // nights give 4.
        waitFor("points and nights") {
            tab()?.findViewById<TextView>(R.id.txtPoint)?.text == "450" && tab()!!.findViewById<TextView>(R.id.txtNights).text == "4"
        }
        assertEquals("Rina Wulandari", tab()!!.findViewById<TextView>(R.id.txtName).text)
        assertEquals(user.userId, tab()!!.findViewById<TextView>(R.id.txtUserID).text)

        tab()!!.findViewById<View>(R.id.btnLogout).performClick()
        // The logout button asks first; the positive button confirms.
        val ask = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Are you sure want to logout?", shadowOf(ask).message)
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the session cleared") { pref("userLogin", "accessToken") == null }
        assertNull(pref("myProfile", "name"))
        // Logging out starts MainActivity again, and its intent is reused to build the next
        // screen.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // Back on the main screen, logged out: the Account tab is the sign-in gate.
        val (again, _) = accountTab(next)
        waitFor("the sign-in gate") { again.supportFragmentManager.fragments.any { it is AuthFragment && it.view != null } }
    }

    @Test
    fun accountTabReportsAnExpiredSession() {
        signIn(guest())
        backend.tokens.clear()          // the backend no longer knows the session
        accountTab()
        // The tab asks for points with a token the backend rejects, so its error dialog appears.
        waitMessage("Failed to get point member. Please try again")
    }

    @Test
    fun accountTabButtonsOpenTheirScreensAndPromotionGoesBack() {
        signIn(guest())
        val (main, tab) = accountTab()
        waitFor("the account tab") { tab() != null }
        // Two views, txtUserID and txtUserID2, both open the member card.
        mapOf(
            R.id.btnAccHotelBills to AccountBillsActivity::class.java, R.id.btnUpdateProfile to UpdateProfileActivity::class.java,
            R.id.txtUserID to CardMemberActivity::class.java, R.id.txtUserID2 to CardMemberActivity::class.java,
            R.id.btnHelpCenter to HelpCenterActivity::class.java, R.id.btnPromotion to MemberBenefitsActivity::class.java
        ).forEach { (button, screen) ->
            tab()!!.findViewById<View>(button).performClick()
            // nextStartedActivity takes each intent off the queue, so each check sees only the
            // screen its own click started.
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component?.className)
        }
        // Robolectric does not launch started intents, so the benefits screen is built on its own
        // to test its back button.
        val promotion = Robolectric.buildActivity(MemberBenefitsActivity::class.java).setup().get()
        promotion.findViewById<View>(R.id.btnBackMemberBenefits).performClick()
        assertTrue(promotion.isFinishing)
    }
}
