/*
 * Exercises the sign-in screen and the OTP screen it hands off to, under Robolectric with the
 * shared fake backend. Identification comes first. A known phone or email whose account has a
 * password opens the password panel. One without a password stores the identifier under signInOTP
 * and starts the OTP screen, which reads that preference when it opens, so tests that build the
 * OTP screen directly write it first. backend.hold and release stall a single route and broken
 * fails one. With them the tests check the screens while a request is pending, after the screen is
 * gone, and when a call fails.
 */
package com.garlevio.bojafarmstayhotel.signin

import android.content.Context
import android.widget.TextView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.ui.signin.SignInVerifyOTPActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SignInTest : SignInTestBase() {
    /**
     * One account's email and phone: either identifies the same user.
     */
    private val email = "sari@example.com"
    private val phone = "081234567890"

    private fun open() = Robolectric.buildActivity(SignInActivity::class.java).setup().get()

    @Test
    fun identifyGoesToThePasswordPanelWithAPasswordAndToOtpWithout() {
        // One account with a password and one without, to reach both branches of identification.
        backend.addUser("Sari", email, phone, "secret-1")
        val noPassword = "081299990000"
        backend.addUser("Tono", null, noPassword, null)
        val activity = open()
        activity.tap(R.id.btnSignIn)
        // An empty field is refused with a snackbar before any request.
        waitForSnackbar(activity, "Phone Number or Email is empty")

        activity.type(R.id.txtInputEmail, "nobody@example.com")
        activity.tap(R.id.btnSignIn)
        waitForSnackbar(activity, "Phone Number or Email is not registered")
        assertFalse(activity.shown(R.id.rlPassword))

        // The email field also takes a phone number.
        activity.type(R.id.txtInputEmail, phone)
        activity.tap(R.id.btnSignIn)
        waitFor("the password panel") { activity.shown(R.id.rlPassword) }
        assertFalse(activity.shown(R.id.rlSignIn))

        // Back from the password panel returns to the identify panel, so the same field is typed
        // again.
        activity.onBackPressed()
        activity.type(R.id.txtInputEmail, noPassword)
        activity.tap(R.id.btnSignIn)
        waitFor("the OTP screen") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(SignInVerifyOTPActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The identifier reaches the OTP screen through the signInOTP preference, not the intent.
        assertEquals(noPassword, pref("signInOTP", "emailOrTelp"))
    }

    @Test
    fun passwordLoginStoresTheSessionAndOpensMain() {
        val user = backend.addUser("Sari", email, phone, "secret-1")
        val activity = open()
        signInWithPassword(activity, email, "secret-1")
        waitForMain(activity)
        assertEquals(user.userId, backend.tokens[pref("userLogin", "accessToken")])
        assertEquals(user.userId, pref("userLogin", "userId"))
        // The expiry is stored as year-month-day and hour-minute-second text; the pattern checks
        // only that shape, not the time.
        assertTrue(pref("userLogin", "expired")!!.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        assertEquals("Sari", pref("myProfile", "name"))
        assertEquals(phone, pref("myProfile", "phoneNumber"))
    }

    @Test
    fun wrongPasswordShowsTheBackendsMessageAndABookingLoginGoesBack() {
        backend.addUser("Sari", email, phone, "secret-1")
        // A pending booking makes the screen open with a prompt and the booking's phone already
        // typed.
        context.getSharedPreferences("authLoginBooking", Context.MODE_PRIVATE).edit()
            .putString("isBooking", "1").putString("phoneNumber", phone).commit()
        val activity = open()
        waitForDialog("Please login first to continue your booking")
        assertEquals(phone, activity.findViewById<TextView>(R.id.txtInputEmail).text.toString())

        activity.type(R.id.txtInputEmail, email)
        activity.tap(R.id.btnSignIn)
        waitFor("the password panel") { activity.shown(R.id.rlPassword) }
        // An empty password gives the same snackbar as an empty identifier.
        activity.tap(R.id.btnSendPassword)
        waitForSnackbar(activity, "Phone Number or Email is empty")

        signInWithPassword(activity, email, "wrong")
        waitForSnackbar(activity, "Wrong password")
        // A refused password stores no token.
        assertNull(pref("userLogin", "accessToken"))

        signInWithPassword(activity, email, "secret-1")
        // In the booking flow a successful login finishes the screen, starting nothing, so the
        // guest returns to the booking.
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(backend.findUser(email)!!.userId, pref("userLogin", "userId"))
    }

    @Test
    fun aSlowPasswordLoginIsReportedWhenItEnds() {
        backend.addUser("Sari", email, phone, "secret-1")
        val activity = open()
        activity.type(R.id.txtInputEmail, email)
        activity.tap(R.id.btnSignIn)
        waitFor("the password panel") { activity.shown(R.id.rlPassword) }
        activity.type(R.id.txtPassword, "secret-1")
        // While held, the login request stays pending through the 3 s of screen time below, and no
        // snackbar appears; once released it completes normally.
        backend.hold("postLoginPassword")
        activity.tap(R.id.btnSendPassword)
        idleFor(3000)
        assertEquals(emptyList<String>(), activity.snackbars())
        backend.release()
        waitForMain(activity)
    }

    @Test
    fun aFailedFirstOtpCanBeResentAndLeavingWhilePendingShowsNothing() {
        backend.addUser("Sari", email, phone, null)
        // The OTP screen reads this identifier when it is created, so it must be written before
        // the build.
        context.getSharedPreferences("signInOTP", Context.MODE_PRIVATE).edit().putString("emailOrTelp", phone).commit()
        // The OTP screen sends its first OTP through the postLoginPassword route; breaking it
        // makes that first send fail.
        backend.broken += "postLoginPassword"
        val screen = Robolectric.buildActivity(SignInVerifyOTPActivity::class.java).setup()
        waitForDialog("Failed to verify otp. Please try again")
        // With the route working again, the resend reaches the backend.
        backend.broken.clear()
        screen.get().tap(R.id.txtResendOTP)
        waitForDialog("OTP has been sent to $phone")

        backend.hold("loginVerifyOTP")
        screen.get().type(R.id.txtInputOTP, "000000")
        screen.get().tap(R.id.btnSendOTP)
        // The screen is destroyed while its verify request is still held.
        screen.pause().stop().destroy()
        // Dialogs shown before the answer arrives; the same list afterwards means the late answer
        // showed nothing.
        val shown = dialogMessages()
        backend.release()
        // The real sleeps give the backend's answer time to arrive while the main looper is idled.
        repeat(50) { idle(); Thread.sleep(20) }
        assertEquals(shown, dialogMessages())
    }

    @Test
    fun otpLoginSendsAnOtpLocksResendFor60sAndSignsIn() {
        val user = backend.addUser("Sari", email, phone, null)
        context.getSharedPreferences("signInOTP", Context.MODE_PRIVATE).edit().putString("emailOrTelp", phone).commit()
        val activity = Robolectric.buildActivity(SignInVerifyOTPActivity::class.java).setup().get()
        // Opening the screen sends the first OTP by itself.
        waitForDialog("OTP has been sent to $phone")
        val first = backend.otpInbox.remove(phone)!!

        assertEquals("Resend OTP (59)", activity.findViewById<TextView>(R.id.txtResendOTP).text.toString())
        activity.tap(R.id.txtResendOTP)
        // A tap inside the lock sends nothing; 59 s later the inbox is still empty, and one more
        // second frees the link.
        idleFor(59_000)
        assertNull(backend.otpInbox[phone])
        idleFor(1_000)
        assertEquals("Resend OTP", activity.findViewById<TextView>(R.id.txtResendOTP).text.toString())
        activity.tap(R.id.txtResendOTP)
        waitFor("a new OTP") { backend.otpInbox[phone] != null }

        activity.tap(R.id.btnSendOTP)
        // Unlike registration, this screen reports an empty OTP in a dialog.
        waitForDialog("OTP is empty")
        activity.type(R.id.txtInputOTP, first)
        activity.tap(R.id.btnSendOTP)
        // The resend replaced the first code, so it is refused.
        waitForDialog("Invalid OTP code")

        activity.type(R.id.txtInputOTP, backend.otpInbox[phone]!!)
        activity.tap(R.id.btnSendOTP)
        waitForMain(activity)
        assertEquals(user.userId, backend.tokens[pref("userLogin", "accessToken")])
        assertEquals("Sari", pref("myProfile", "name"))
    }

    @Test
    fun forgotPasswordByPhoneResetsItAndTheNewPasswordSignsIn() {
        val user = backend.addUser("Sari", email, phone, "old-pass")
        val activity = open()
        // The forgot-password panel opens without a request.
        activity.tap(R.id.txtForgetPassword2)
        assertTrue(activity.shown(R.id.rlForgotPassword))
        activity.tap(R.id.btnSendForgotPassword)
        waitForSnackbar(activity, "Phone Number or Email is empty")

        activity.type(R.id.txtInputEmailFP, phone)
        activity.tap(R.id.btnSendForgotPassword)
        // The OTP prompt is a dialog on its own layout; dialogWith finds the newest such dialog
        // that is still showing.
        waitFor("the OTP dialog") { dialogWith(R.id.txtOTP) != null }
        dialogWith(R.id.txtOTP)!!.run {
            findViewById<TextView>(R.id.txtOTP).text = "000000"
            findViewById<android.view.View>(R.id.btnVerify).performClick()
        }
        // A wrong code is reported on the activity, and the reset dialog does not open.
        waitForSnackbar(activity, "Invalid OTP code")

        // Each send asks for a new OTP; the inbox holds only the latest, which the dialog then
        // takes.
        activity.tap(R.id.btnSendForgotPassword)
        waitFor("the OTP dialog") { dialogWith(R.id.txtOTP) != null }
        dialogWith(R.id.txtOTP)!!.run {
            findViewById<TextView>(R.id.txtOTP).text = backend.otpInbox[phone]
            findViewById<android.view.View>(R.id.btnVerify).performClick()
        }
        waitFor("the reset dialog") { dialogWith(R.id.txtConfirmPassword) != null }
        dialogWith(R.id.txtConfirmPassword)!!.findViewById<android.view.View>(R.id.btnVerify).performClick()
        waitForSnackbar(activity, "Password or Confirm Password is empty")
        // Empty fields left the stored password as it was.
        assertEquals("old-pass", user.password)

        activity.tap(R.id.btnSendForgotPassword)
        waitFor("the OTP dialog") { dialogWith(R.id.txtOTP) != null }
        dialogWith(R.id.txtOTP)!!.run {
            findViewById<TextView>(R.id.txtOTP).text = backend.otpInbox[phone]
            findViewById<android.view.View>(R.id.btnVerify).performClick()
        }
        waitFor("the reset dialog") { dialogWith(R.id.txtConfirmPassword) != null }
        dialogWith(R.id.txtConfirmPassword)!!.run {
            findViewById<TextView>(R.id.txtPassword).text = "new-pass"
            findViewById<TextView>(R.id.txtConfirmPassword).text = "new-pass"
            findViewById<android.view.View>(R.id.btnVerify).performClick()
        }
        // After the change the screen returns to its sign-in panel, and the backend holds the new
        // password.
        waitForDialog("Your password has been changed")
        assertTrue(activity.shown(R.id.rlSignIn))
        assertEquals("new-pass", user.password)

        signInWithPassword(activity, email, "new-pass")
        waitForMain(activity)
        assertEquals(user.userId, pref("userLogin", "userId"))
    }

    @Test
    fun googleAndFacebookSignInSignTheGuestIn() {
        val activity = open()
        // An unknown Google email creates an account with the Google name.
        signInWithGoogle(activity, "budi@gmail.com", "Budi Santoso")
        waitForMain(activity)
        val budi = backend.findUser("budi@gmail.com")!!
        assertEquals("Budi Santoso", budi.name)
        assertEquals(budi.userId, backend.tokens[pref("userLogin", "accessToken")])

        val sari = backend.addUser("Sari", email, phone, "secret-1")
        // A Facebook email that matches an existing account signs into it; no new account is made.
        signInWithFacebook(FacebookLoginCallback(activity), email, "Sari")
        // The session is written before MainActivity starts, so it is awaited first.
        waitFor("the Facebook session") { pref("userLogin", "userId") == sari.userId }
        assertEquals("Sari", pref("myProfile", "name"))
        waitForMain(activity)
    }

    @Test
    fun facebookWithoutEmailOrServerIsReported() {
        val activity = open()
        // A Graph answer with no email is refused with a snackbar.
        signInWithFacebook(FacebookLoginCallback(activity), null, "Sari")
        waitForSnackbar(activity, "Facebook did not share your name and email. Please sign in another way")
        // With the Facebook route broken, the same sign-in reports a server error.
        backend.broken += "postFacebook"
        signInWithFacebook(FacebookLoginCallback(activity), email, "Sari")
        waitForSnackbar(activity, "Can't connect to the server. Please try again")
    }
}
