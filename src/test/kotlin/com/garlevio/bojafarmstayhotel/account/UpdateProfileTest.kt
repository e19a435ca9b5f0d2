/*
 * Edits each profile field on UpdateProfileActivity against the backend and checks both the stored
 * preferences and the backend's user. The birth date comes before the other fields, the email
 * after a password check, and the phone number and password each after an OTP, with the error
 * dialogs along each way.
 */
package com.garlevio.bojafarmstayhotel.account

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.ui.account.updateprofile.UpdateProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class UpdateProfileTest : AccountTest() {
    /**
     * Created on first use, so each test has one guest, added to the backend once.
     */
    private val user by lazy { guest() }

    /**
     * Signs the guest in first, so the screen opens with a session.
     */
    private fun profileScreen(): UpdateProfileActivity {
        signIn(user)
        return Robolectric.buildActivity(UpdateProfileActivity::class.java).setup().get()
    }

    private fun UpdateProfileActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun UpdateProfileActivity.open(id: Int) = findViewById<View>(id).performClick()
    /**
     * Waits until some showing dialog holds the view id; resName gives its readable name for the
     * timeout message.
     */
    private fun waitDialogWith(id: Int) = waitFor("a dialog with ${resName(id)}") { shown().any { it.findViewById<View>(id) != null } }
    private fun resName(id: Int) = context.resources.getResourceEntryName(id)

    @Test
    fun birthDateFirstThenNameAddressAndBirthPlace() {
        // A birthdayDate stored as the text "null" counts as no date, so the label shows "It's
        // empty".
        context.getSharedPreferences("myProfile", 0).edit().putString("birthdayDate", "null").commit()
        val screen = profileScreen()
        assertEquals("It's empty", screen.text(R.id.txtBirthDate))
        screen.open(R.id.btnEditName)
        // Editing the name is refused until a birth date is set.
        waitMessage("Sorry, please setting your birth date first")

        screen.open(R.id.btnEditBirthDate)
        // The newest DatePickerDialog is the one the button just opened.
        val picker = shown().filterIsInstance<DatePickerDialog>().last()
        // 29 Dec 1987 lies in the first week of 1988: the calendar year is stored, not the week's.
        picker.updateDate(1987, 11, 29)
        // Month 11 in updateDate is December, since months count from 0; the stored form is
        // year-MonthName-day.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the birth date stored") { pref("myProfile", "birthdayDate") == "1987-December-29" }
        // The backend's user record holds the same value.
        assertEquals("1987-December-29", user.birthdayDate)
        assertEquals("1987-December-29", screen.text(R.id.txtBirthDate))

        screen.open(R.id.btnEditName)
        type(R.id.txtInputNama, "")
        tap(R.id.btnSaveName)
        waitMessage("Name is Empty")
        // Each field has its edit button, input, save button, shown label, preference key and new
        // value.
        class Field(val button: Int, val input: Int, val save: Int, val label: Int, val key: String, val value: String)
        listOf(
            Field(R.id.btnEditName, R.id.txtInputNama, R.id.btnSaveName, R.id.txtName, "name", "Rina Wulan"),
            Field(R.id.btnEditAddress, R.id.txtInputAddress, R.id.btnSaveAddress, R.id.txtAddress, "address", "Jl. Melati 3, Kendal"),
            Field(R.id.btnEditBirthPlace, R.id.txtInputBirthPlace, R.id.btnSaveBirthPlace, R.id.txtBirthPlace, "birthdayPlace", "Semarang")
        ).forEach { f ->
            screen.open(f.button)
            type(f.input, f.value)
            tap(f.save)
            // Waits for the preference, then checks that the label shows the same value.
            waitFor("${f.key} stored") { pref("myProfile", f.key) == f.value }
            assertEquals(f.value, screen.text(f.label))
        }
        assertEquals(listOf("Rina Wulan", "Jl. Melati 3, Kendal", "Semarang", "1987-December-29"),
            listOf(user.name, user.address, user.birthdayPlace, user.birthdayDate))
        // The last dialog after the three saves carries the update message.
        assertEquals("Your profile has been updated", message())
    }

    @Test
    fun profileUpdateFailsWhenTheSessionExpired() {
        val screen = profileScreen()
        // The backend no longer knows the session, so the save fails.
        backend.tokens.clear()
        screen.open(R.id.btnEditAddress)
        type(R.id.txtInputAddress, "Jl. Mawar 1")
        tap(R.id.btnSaveAddress)
        waitMessage("Failed to update profile")
        // The address preference stays empty after the failure.
        assertNull(pref("myProfile", "address"))
    }

    @Test
    fun emailAfterThePasswordCheck() {
        backend.addUser("Other", "taken@example.com", "081111111111", "x")
        val screen = profileScreen()
        screen.open(R.id.btnEditEmail)
        tap(R.id.btnVerify)
        waitMessage("Password is empty")
        type(R.id.txtPassword, "wrong")
        tap(R.id.btnVerify)
        waitMessage("Wrong password")

        screen.open(R.id.btnEditEmail)
        type(R.id.txtPassword, "secret1")
        tap(R.id.btnVerify)
        // Only the right password leads to the dialog with the email input.
        waitDialogWith(R.id.txtInputEmail)
        tap(R.id.btnSaveEmail)
        waitMessage("Email is Empty")
        type(R.id.txtInputEmail, "taken@example.com")
        tap(R.id.btnSaveEmail)
        // The backend refuses an email another user already has.
        waitMessage("Failed to update email")

        // Runs the whole path, from the email button to the save.
        fun saveEmail(email: String) {
            screen.open(R.id.btnEditEmail)
            type(R.id.txtPassword, "secret1")
            tap(R.id.btnVerify)
            waitDialogWith(R.id.txtInputEmail)
            type(R.id.txtInputEmail, email)
            tap(R.id.btnSaveEmail)
        }
        backend.broken += "sendEmail"             // the connection drops: said so, and the wait ends
        saveEmail("rina.w@example.com")
        waitMessage("Can't connect to the server. Please try again")
        // No progress dialog is left open after the dropped connection.
        assertTrue(shown().none { it is ProgressDialog })
        backend.broken.clear()

        saveEmail("rina.w@example.com")
        // With the connection back, the same save stores the email in the preferences, on the
        // label and in the backend.
        waitFor("the email stored") { pref("myProfile", "email") == "rina.w@example.com" }
        assertEquals("rina.w@example.com", screen.text(R.id.txtEmail))
        assertEquals("rina.w@example.com", user.email)
    }

    @Test
    fun phoneNumberAfterItsOtp() {
        // Another user holds 081111111111, so that number is taken.
        backend.addUser("Other", "taken@example.com", "081111111111", "x")
        val screen = profileScreen()
        fun send(phone: String) {
            screen.open(R.id.btnEditPhoneNumber)
            type(R.id.txtInputPhoneNumber, phone)
            tap(R.id.btnSavePhoneNumber)
        }
        // Five digits fail the number check.
        send("12345")
        waitMessage("Invalid Phone Number, please check again")
        send("081111111111")
        waitMessage("Phone Number is already registered")
        // Neither rejected number opens the OTP dialog.
        assertEquals(0, shown().count { it.findViewById<View>(R.id.txtOTP) != null })

        send("089876543210")
        waitDialogWith(R.id.txtOTP)
        type(R.id.txtOTP, "000000")
        tap(R.id.btnVerify)
        waitMessage("Invalid OTP code")
        // A wrong code leaves the stored number at the one set by sign-in.
        assertEquals("081234567890", pref("myProfile", "phoneNumber"))

        send("089876543210")
        waitDialogWith(R.id.txtOTP)
        // The backend's otpInbox keeps the code it sent to each number.
        type(R.id.txtOTP, backend.otpInbox["089876543210"]!!)
        tap(R.id.btnVerify)
        waitFor("the phone number stored") { pref("myProfile", "phoneNumber") == "089876543210" }
        assertEquals("089876543210", screen.text(R.id.txtPhoneNumber))
        assertEquals("089876543210", user.phoneNumber)
    }

    @Test
    fun changePasswordFromTheBookTabsBannerThenFromItsButton() {
        // With updateStatus set to "true", the screen opens the change-password dialog on start.
        context.getSharedPreferences("updatePassword", 0).edit().putString("updateStatus", "true").commit()
        val screen = profileScreen()
        tap(R.id.btnVerify)                       // the change-password dialog opened by itself
        waitMessage("Email Or Phone Number is Empty")
        // The guest's own phone number asks for a code.
        type(R.id.txtEmailOrPhoneNumber, "081234567890")
        tap(R.id.btnVerify)
        waitDialogWith(R.id.txtOTPPassword)
        type(R.id.txtOTPPassword, "000000")
        tap(R.id.btnVerifyPassword)
        waitMessage("Invalid OTP code")

        // After the wrong code, the button starts the flow again.
        screen.open(R.id.btnChangePassword)
        type(R.id.txtEmailOrPhoneNumber, "081234567890")
        tap(R.id.btnVerify)
        waitDialogWith(R.id.txtOTPPassword)
        type(R.id.txtOTPPassword, backend.otpInbox["081234567890"]!!)
        tap(R.id.btnVerifyPassword)
        // The right code opens the dialog for the new password and its confirmation.
        waitDialogWith(R.id.txtConfirmPassword)
        type(R.id.txtPassword, "newSecret2")
        type(R.id.txtConfirmPassword, "newSecret2")
        tap(R.id.btnVerify)
        waitMessage("Your password has been changed")
        // The backend's user now has the new password.
        assertEquals("newSecret2", user.password)
    }
}
