/*
 * Tests VerifyOTPActivity, the screen that confirms a guest's phone during booking. The first test
 * seeds the "modelBiodata" preferences, a pending guest and an issued OTP. It then checks, in
 * order, that an empty code is refused, that resend is locked until 60 seconds of main-looper time
 * pass, that a resend replaces the code in otpInbox, and that the right code signs the guest in
 * and stores the user id, profile name and access token. The second test holds the verify call,
 * destroys the screen, then releases the call and checks that no new dialog appears.
 */
package com.garlevio.bojafarmstayhotel.book

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garlevio.bojafarmstayhotel.AppTest
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.ui.book.room.detail.VerifyOTPActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class GuestOtpTest : AppTest() {
    private val phone = "081298765432"

    @Test
    fun guestVerifiesTheOtpAndIsSignedIn() {
        // What the room detail's Book now left: the guest's details, and an OTP sent to the phone.
        val edit = context.getSharedPreferences("modelBiodata", Context.MODE_PRIVATE).edit()
        mapOf("isBooking" to "yes", "fullname" to "Budi", "phoneNumber" to phone, "email" to "budi@farm.test",
            "address" to "Jl. Kebun 2").forEach { (k, v) -> edit.putString(k, v) }
        edit.commit()
        backend.pendingGuests[phone] = JsonObject().apply { addProperty("fullname", "Budi"); addProperty("email", "budi@farm.test") }
        val first = backend.issueOtp(phone)

        val a = Robolectric.buildActivity(VerifyOTPActivity::class.java).setup().get()
        // The screen announces the sent OTP as soon as it starts.
        assertEquals("Your OTP code has been sent", lastMessage())
        val otp = a.findViewById<EditText>(R.id.txtInputOTP)
        // The field is still empty, so the backend refuses the code.
        a.findViewById<View>(R.id.btnSendOTP).performClick()
        waitFor("the refusal") { lastMessage() == "Invalid OTP code" }

        // Resend is locked for 60 s.
        val resend = a.findViewById<TextView>(R.id.txtResendOTP)
        resend.performClick()
        // Moves the main looper's clock 61 seconds ahead, past the 60-second lock, so the
        // countdown ends and the label goes back to "Resend OTP".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("Resend OTP", resend.text.toString())
        assertEquals(first, backend.otpInbox[phone])
        resend.performClick()
        waitFor("a new OTP") { lastMessage() == "OTP has been sent to $phone" }
        assertNotEquals(first, backend.otpInbox[phone])

        otp.setText(backend.otpInbox[phone])
        a.findViewById<View>(R.id.btnSendOTP).performClick()
        // The screen finishing is the sign that sign-in is done.
        waitFor("the sign-in") { a.isFinishing }
        val user = backend.findUser(phone)!!
        assertEquals(user.userId, pref("userLogin", "userId"))
        assertEquals("Budi", pref("myProfile", "name"))
        // The token stored on the device must map to this user's id in the backend.
        assertTrue(backend.tokens[pref("userLogin", "accessToken")] == user.userId)
    }

    @Test
    fun leavingWhileTheOtpIsCheckedShowsNothing() {
        val screen = Robolectric.buildActivity(VerifyOTPActivity::class.java).setup()
        // Holds the response of this route until release(), so it arrives only after the screen is
        // destroyed.
        backend.hold("postVerifyOTPPCU")
        screen.get().findViewById<EditText>(R.id.txtInputOTP).setText("123456")
        screen.get().findViewById<View>(R.id.btnSendOTP).performClick()
        screen.pause().stop().destroy()
        // Counts the dialogs before the held reply is let through.
        val shown = ShadowDialog.getShownDialogs().size
        backend.release()
        // Fifty rounds of idling with a 20 ms sleep give the released response about a second to
        // come back and be handled.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }
}
