/*
 * Drives the registration screen under Robolectric against the test base's backend, walking its
 * three panels in the order the screen requires: phone with the privacy box, then the OTP, then
 * the biodata form. Each panel is reached only after the one before it succeeds, so the helpers
 * below are called in that order. The tests check three things: which panel is visible, the
 * messages shown, and what the backend and the userLogin and myProfile preferences hold
 * afterwards. The sign-in and social-login steps reuse the helpers of SignInTestBase.
 */
package com.garlevio.bojafarmstayhotel.signin

import android.content.Context
import android.widget.TextView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.register.RegisterActivity
import com.garlevio.bojafarmstayhotel.register.RegisterFacebookCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class RegisterTest : SignInTestBase() {
    /**
     * The number of the new account; the backend files each OTP it sends under this number in
     * otpInbox.
     */
    private val phone = "081355577799"

    /**
     * setup() runs the activity through create, start and resume, so its views are laid out before
     * the first tap.
     */
    private fun open() = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()

    /** The phone step: the privacy box ticked, the number typed, Register tapped. */
    private fun RegisterActivity.registerPhone(number: String) {
        // A tap toggles the box, so it is tapped only when unchecked; repeated calls in one test
        // keep it ticked instead of flipping it off again.
        if (!findViewById<android.widget.CheckBox>(R.id.cbPrivacy).isChecked) tap(R.id.cbPrivacy)
        type(R.id.txtInputPN, number)
        tap(R.id.btnRegister)
    }

    private fun RegisterActivity.verifyOtp(otp: String) {
        type(R.id.txtInputOTP, otp)
        tap(R.id.btnSendOTP)
    }

    /**
     * The screen checks these fields in the order the second test walks them: empty name, then
     * password match, then email format, then the backend's duplicate-email answer.
     */
    private fun RegisterActivity.saveBiodata(name: String, email: String, password: String, confirm: String) {
        type(R.id.txtInputFullname, name); type(R.id.txtInputEmail, email)
        type(R.id.txtInputPassword, password); type(R.id.txtInputConfirmPassword, confirm)
        tap(R.id.btnSaveBiodata)
    }

    @Test
    fun registerByPhoneThenSignInByEmailAndByPhone() {
        val activity = open()
        activity.registerPhone(phone)
        waitFor("the OTP panel") { activity.shown(R.id.rlOTP) }
        assertFalse(activity.shown(R.id.rlRegistration))
        // The resend link starts its countdown at 59 as soon as the OTP panel shows.
        assertEquals("Resend OTP (59)", activity.findViewById<TextView>(R.id.txtResendOTP).text.toString())
        // The OTP is read straight from the backend's inbox for this number.
        activity.verifyOtp(backend.otpInbox[phone]!!)
        waitFor("the biodata form") { activity.shown(R.id.rlBiodata) }
        activity.saveBiodata("Dewi Lestari", "dewi@example.com", "kebun-99", "kebun-99")
        // Saving the biodata both creates the account and signs it in, ending on the main screen.
        waitForMain(activity)
        val dewi = backend.findUser(phone)!!
        assertEquals("dewi@example.com", dewi.email)
        // tokens maps each access token the backend issued to its user id, so this ties the stored
        // token to the new account.
        assertEquals(dewi.userId, backend.tokens[pref("userLogin", "accessToken")])
        assertEquals("Dewi Lestari", pref("myProfile", "name"))

        // Clearing the session makes the following sign-in start logged out; commit() writes it
        // before the next screen reads it.
        context.getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit().clear().commit()
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signInWithPassword(signIn, "dewi@example.com", "kebun-99")
        waitForMain(signIn)
        assertEquals(dewi.userId, pref("userLogin", "userId"))

        context.getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit().clear().commit()
        // The account has a password, so its phone number signs in with it too.
        val again = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signInWithPassword(again, phone, "kebun-99")
        waitForMain(again)
        assertEquals(dewi.userId, backend.tokens[pref("userLogin", "accessToken")])
    }

    @Test
    fun registerChecksThePhoneTheOtpAndTheBiodata() {
        // An existing account, so the duplicate-phone and duplicate-email cases have something to
        // collide with.
        backend.addUser("Sari", "sari@example.com", "081234567890", "secret-1")
        val activity = open()
        // With the privacy box unticked, Register does nothing: the backend sends no OTP and no
        // phone dialog appears.
        activity.type(R.id.txtInputPN, phone)
        activity.tap(R.id.btnRegister)
        assertNull(backend.otpInbox[phone])
        assertTrue(dialogMessages().none { "Phone" in it })

        activity.registerPhone("")
        waitForSnackbar(activity, "Phone Number is empty")
        activity.registerPhone("08123")
        waitForDialog("Invalid Phone Number, please check again")
        activity.registerPhone("0812345678901234")
        assertEquals(2, dialogMessages().count { it == "Invalid Phone Number, please check again" })
        // The existing account's number is refused by the backend, and the phone panel stays.
        activity.registerPhone("081234567890")
        waitForDialog("Phone Number is already registered")
        assertTrue(activity.shown(R.id.rlRegistration))

        activity.registerPhone(phone)
        waitFor("the OTP panel") { activity.shown(R.id.rlOTP) }
        // Taking the first OTP out of the inbox means a later non-null entry can only come from
        // the resend.
        val first = backend.otpInbox.remove(phone)!!
        activity.tap(R.id.txtResendOTP)
        waitForSnackbar(activity, "Please waiting for the right time")
        // Sixty seconds of main-looper time run the countdown out, so the link loses its number
        // and accepts a tap.
        idleFor(60_000)
        assertEquals("Resend OTP", activity.findViewById<TextView>(R.id.txtResendOTP).text.toString())
        activity.tap(R.id.txtResendOTP)
        waitFor("a new OTP") { backend.otpInbox[phone] != null }

        activity.verifyOtp("")
        waitForSnackbar(activity, "OTP is empty")
        // The resend replaced the first code, so it no longer validates and the biodata form stays
        // hidden.
        activity.verifyOtp(first)
        waitForDialog("Invalid OTP code")
        assertFalse(activity.shown(R.id.rlBiodata))
        activity.verifyOtp(backend.otpInbox[phone]!!)
        waitFor("the biodata form") { activity.shown(R.id.rlBiodata) }

        activity.saveBiodata("", "", "kebun-99", "kebun-99")
        waitForSnackbar(activity, "Fullname is empty")
        activity.saveBiodata("Dewi", "", "kebun-99", "kebun-98")
        waitForSnackbar(activity, "Your password not match")
        activity.saveBiodata("Dewi", "dewi@", "kebun-99", "kebun-99")
        waitForSnackbar(activity, "Invalid email format")
        activity.saveBiodata("Dewi", "sari@example.com", "kebun-99", "kebun-99")
        waitForDialog("Email is already registered")
        // None of the refused forms created the account or stored a session.
        assertNull(backend.findUser(phone))
        assertNull(pref("userLogin", "accessToken"))
    }

    @Test
    fun registerWithGoogleAndWithFacebook() {
        val activity = open()
        // Google registration makes a new account from the Google email and name and signs it in.
        signInWithGoogle(activity, "budi@gmail.com", "Budi")
        waitForMain(activity)
        val budi = backend.findUser("budi@gmail.com")!!
        assertEquals("Budi", budi.name)
        assertEquals(budi.userId, backend.tokens[pref("userLogin", "accessToken")])

        // The callback wraps this activity; the helper hands it a login result, then answers the
        // Graph request it sends.
        signInWithFacebook(RegisterFacebookCallback(activity), "rina@example.com", "Rina")
        waitForMain(activity)
        val rina = backend.findUser("rina@example.com")!!
        assertEquals("Rina", rina.name)
        assertEquals(rina.userId, pref("userLogin", "userId"))
        assertEquals("Rina", pref("myProfile", "name"))
    }
}
