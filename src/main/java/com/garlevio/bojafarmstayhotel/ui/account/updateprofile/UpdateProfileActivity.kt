/*
 * Lets the user view and edit their stored profile, and runs the verify-by-code flows that change
 * the password, email and phone number. Labels start from the "myProfile" preferences, and each
 * edit reads the session from "userLogin". It builds a SessionResponse (user id plus a UTC
 * timestamp) and a PayloadResponse, then hands both to the presenter. The presenter answers
 * through the UpdateProfileContract.View callbacks at the bottom, which open the next dialog in a
 * flow or write confirmed values back to the preferences. The fields userId, otp and
 * phoneNumberChangePassword carry values from one dialog of a flow to a later one, so the dialogs
 * must run in order.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garlevio.bojafarmstayhotel.BaseActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Calendar

/**
 * Acts as the View side of UpdateProfileContract: click handlers call into mPresenter, and the
 * presenter calls back through the overridden View methods to show dialogs, progress and stored
 * values.
 */
class UpdateProfileActivity : BaseActivity(), UpdateProfileContract.View {

    /**
     * Null until onCreate attaches the presenter and again after detachPresenter; every call goes
     * through ?. so it silently does nothing while null.
     */
    private var mPresenter: UpdateProfileContract.Presenter? = null
    /**
     * Assigned in init; callbacks that touch these two labels, such as setPhoneNumberText or
     * setLocalEmail, throw UninitializedPropertyAccessException if they run before init.
     */
    private lateinit var txtEmail : TextView
    private lateinit var txtPhoneNumber : TextView
    /**
     * Created in init and reused by loadingOn and loadingOff; the safe calls make both a no-op
     * before init.
     */
    private var progressDialog : ProgressDialog? = null
    /**
     * Captured once when the activity is constructed, so year, month and day give the date picker
     * its starting point even if the activity stays open across midnight.
     */
    private val c: Calendar = Calendar.getInstance()

    private var year = c.get(Calendar.YEAR)
    /**
     * Zero-based like every Calendar month, which matches what DatePickerDialog expects and
     * returns.
     */
    private var month = c.get(Calendar.MONTH)
    private var day = c.get(Calendar.DAY_OF_MONTH)

    /**
     * Shared by two flows: both the change-password dialog and the phone-number sheet write it,
     * and both OTP dialogs send it. Whichever flow wrote it last decides what showVerifyOTP and
     * openDialogVerifyOTP send.
     */
    var phoneNumberChangePassword  = ""
    /**
     * First filled from "userLogin" when the change-password dialog is confirmed, then replaced by
     * the id passed to showInputPassword; openDialogResetPassword sends whatever value it holds at
     * that point.
     */
    var userId = ""
    /**
     * Set by openDialogVerifyOTP and read later by openDialogResetPassword, so the reset request
     * carries the same code the user entered in the earlier step.
     */
    var otp = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init runs, because init looks up every view with
        // findViewById.
        setContentView(R.layout.activity_update_profile)
        // Attached before init so the presenter already exists when any listener registered there
        // can fire.
        attachPresenter(UpdateProfilePresenter(this))
        init()
    }

    private fun init() {
        // Built against this activity so it can be shown as a window over it.
        progressDialog = ProgressDialog(this)

        // Each value falls back to a single space when its key is missing, so a label can show a
        // blank rather than the placeholder text.
        val name = getSharedPreferences("myProfile", Context.MODE_PRIVATE).getString("name"," ")
        val email = getSharedPreferences("myProfile", Context.MODE_PRIVATE).getString("email"," ")
        val email_status = getSharedPreferences("myProfile", Context.MODE_PRIVATE).getString("statusEmail"," ")
        val phone_number = getSharedPreferences("myProfile", Context.MODE_PRIVATE).getString("phoneNumber"," ")
        val phone_number_status = getSharedPreferences("myProfile", Context.MODE_PRIVATE).getString("statusPhoneNumber"," ")
        val address = getSharedPreferences("myProfile", Context.MODE_PRIVATE).getString("address"," ")
        val birth_place = getSharedPreferences("myProfile", Context.MODE_PRIVATE).getString("birthdayPlace"," ")
        val birth_date = getSharedPreferences("myProfile", Context.MODE_PRIVATE).getString("birthdayDate"," ")

        val txtName = findViewById<TextView>(R.id.txtName)
        txtEmail = findViewById<TextView>(R.id.txtEmail)
        txtPhoneNumber = findViewById<TextView>(R.id.txtPhoneNumber)
        val txtAddress = findViewById<TextView>(R.id.txtAddress)
        val txtBirthPlace = findViewById<TextView>(R.id.txtBirthPlace)
        val txtBirthDay = findViewById<TextView>(R.id.txtBirthDate)
        val btnBack = findViewById<ImageView>(R.id.btnBackUpdateProfile)
        val btnEditName = findViewById<RelativeLayout>(R.id.btnEditName)
        val btnEditEmail = findViewById<RelativeLayout>(R.id.btnEditEmail)
        val btnEditPhoneNumber = findViewById<RelativeLayout>(R.id.btnEditPhoneNumber)
        val btnEditAddress = findViewById<RelativeLayout>(R.id.btnEditAddress)
        val btnEditBirthPlace = findViewById<RelativeLayout>(R.id.btnEditBirthPlace)
        val btnEditBirthDate = findViewById<RelativeLayout>(R.id.btnEditBirthDate)
        val btnSave = findViewById<Button>(R.id.btnSave)
        val btnChangePassword = findViewById<Button>(R.id.btnChangePassword)
        // When this flag reads "true", the change-password dialog opens by itself as soon as the
        // screen loads; any other value, or a missing key (default "false"), skips it.
        val check_update_password = getSharedPreferences("updatePassword", Context.MODE_PRIVATE).getString("updateStatus","false")
        if (check_update_password == "true"){
            // Builds the same dialog as the change-password button further down, so a change to
            // one usually has to be copied to the other.
            val mDialogView = LayoutInflater.from(this).inflate(R.layout.change_password_dialog, null)
            val mBuilder = AlertDialog.Builder(this)
                .setView(mDialogView)
                .setTitle(R.string.TX_CHANGE_YOUR_PASSWORD)
            val mAlertDialog = mBuilder.show()

            val btnVerify  = mDialogView.findViewById<Button>(R.id.btnVerify)
            btnVerify.setOnClickListener {

                val getPreferencesUser = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                getPreferencesUser.getString("accessToken"," ")
                getPreferencesUser.getString("userId"," ")
                // Stores the logged-in user's id in the shared field before the request, so the
                // later reset step has an id even if showInputPassword never replaces it.
                userId = getPreferencesUser.getString("userId"," ").toString()
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)
                val formatted = formatter.format(Instant.now())

                val txtEmailOrPhoneNumber = mDialogView.findViewById<EditText>(R.id.txtEmailOrPhoneNumber)
                val txtEmailOrPhoneNumber_check : String = txtEmailOrPhoneNumber.text.toString()

                // Only a non-empty entry is sent; an empty one keeps this dialog open and shows a
                // warning on top of it.
                if (txtEmailOrPhoneNumber_check.length != 0){
                    // Remembered here because the OTP dialog that comes later sends this same
                    // value along with the code.
                    phoneNumberChangePassword = txtEmailOrPhoneNumber_check
                    mPresenter?.sendVerify(txtEmailOrPhoneNumber_check)
                    mAlertDialog.dismiss()
                }else{
                    //ALERT DIALOG
                    dialogError("Email Or Phone Number is Empty")
                }
            }
        }

        // Only the literal text "null" counts as empty and shows the placeholder. The edit buttons
        // below compare against that placeholder, so showing it on the birth-date label locks
        // every other edit.
        if (name == "null"){
            txtName.setText("It's empty")
        }else{
            txtName.setText(name)
        }

        if (email == "null"){
            txtEmail.setText("It's empty")
        }else{
            txtEmail.setText(email)
        }

        if (phone_number == "null"){
            txtPhoneNumber.setText("It's empty")
        }else{
            txtPhoneNumber.setText(phone_number)
        }

        if (address == "null"){
            txtAddress.setText("It's empty")
        }else{
            txtAddress.setText(address)
        }

        if (birth_place == "null"){
            txtBirthPlace.setText("It's empty")
        }else{
            txtBirthPlace.setText(birth_place)
        }

        if (birth_date == "null"){
            txtBirthDay.setText("It's empty")
        }else{
            txtBirthDay.setText(birth_date)
        }



        // Calls the superclass back handling directly, so any onBackPressed override in this class
        // would be skipped.
        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        btnSave.setOnClickListener {
            // The timer runs for one second with a one-second step: the tick shows the progress
            // dialog, and when the time is up the success dialog opens and the progress dialog
            // closes. No presenter call is made on this path.
            val start = object : CountDownTimer(1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    loadingOn()
                }

                override fun onFinish() {
                    dialogSukses("Updating your profile data was successful")
                    loadingOff()
                }
            }
            start.start()
        }

        // Starts the password-reset flow: send a code to the given email or phone, verify it in
        // openDialogVerifyOTP, then set the new password in openDialogResetPassword.
        btnChangePassword.setOnClickListener {

            val mDialogView = LayoutInflater.from(this).inflate(R.layout.change_password_dialog, null)

            val mBuilder = AlertDialog.Builder(this)
                .setView(mDialogView)
                .setTitle(R.string.TX_CHANGE_YOUR_PASSWORD)
            val mAlertDialog = mBuilder.show()

            val btnVerify  = mDialogView.findViewById<Button>(R.id.btnVerify)
            btnVerify.setOnClickListener {

                val getPreferencesUser = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                getPreferencesUser.getString("accessToken"," ")
                getPreferencesUser.getString("userId"," ")
                userId = getPreferencesUser.getString("userId"," ").toString()
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)
                val formatted = formatter.format(Instant.now())

                val txtEmailOrPhoneNumber = mDialogView.findViewById<EditText>(R.id.txtEmailOrPhoneNumber)
                val txtEmailOrPhoneNumber_check : String = txtEmailOrPhoneNumber.text.toString()

                if (txtEmailOrPhoneNumber_check.length != 0){
                    phoneNumberChangePassword = txtEmailOrPhoneNumber_check
                    mPresenter?.sendVerify(txtEmailOrPhoneNumber_check)
                    mAlertDialog.dismiss()
                }else{
                    //ALERT DIALOG
                    dialogError("Email Or Phone Number is Empty")
                }
            }
        }

        // Unlike the other edit buttons, this one has no birth-date check, because it is the only
        // way to leave the "It's empty" state that blocks them.
        btnEditBirthDate.setOnClickListener{
            //GET PROFILE
            val getPreferencesProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
            // These profile values are read when the button is pressed, not when a date is picked;
            // the date listener later sends the values captured here.
            val userId = getPreferencesProfile.getString("userId"," ")
            val name = getPreferencesProfile.getString("name"," ")
            val address = getPreferencesProfile.getString("address"," ")
            val birthdayPlace = getPreferencesProfile.getString("birthdayPlace"," ")
            val birthdayDate = getPreferencesProfile.getString("birthdayDate"," ")

            // The picker opens 30 years before today
            val dpd = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, mYear, mMonth, mDay ->
                val calendar = Calendar.getInstance()
                // The picker hands back a zero-based month, and Calendar.set takes one too, so the
                // value goes in unchanged.
                calendar.set(mYear, mMonth, mDay)
                // The MMMM part writes the month out in full by name, between the four-digit year
                // and the two-digit day. The default locale decides the language of the month
                // name.
                val sdf = SimpleDateFormat("yyyy-MMMM-dd")
                val birthDay = sdf.format(calendar.time)

                //GET PREFERENCES & ACCESS TOKEN
                val getPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                val getAccessToken = getPreferences.getString("accessToken"," ")
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)
                val formatted = formatter.format(Instant.now())

                //MAP RESPONSE MODEL
                val updateRequest = SessionResponse()
                // This user id comes from "myProfile", while the email, phone and OTP requests
                // take theirs from "userLogin".
                updateRequest.userId = userId
                updateRequest.timestamp = formatted

                // Every profile update sends all four fields together: the new birth date plus the
                // name, address and birth place read when the button was pressed.
                val payloadRequest = PayloadResponse()
                payloadRequest.name = name
                payloadRequest.address = address
                payloadRequest.birthdayPlace = birthdayPlace
                payloadRequest.birthdayDate = birthDay

                //HIT API REQUEST
                mPresenter?.doUpdateName(payloadRequest,getAccessToken.toString(),updateRequest)

                // The label changes right away, without waiting for the server. The stored profile
                // changes only when setLocalName is called back.
                txtBirthDay.setText("${birthDay}")

            },year-30,month,day)
            dpd.show()
        }

        // Editing is refused while the birth-date label still shows the "It's empty" placeholder
        // set in init or by no later edit.
        btnEditName.setOnClickListener {
            if (txtBirthDay.text == "It's empty"){
                dialogError("Sorry, please setting your birth date first")
            }else{
                //GET PROFILE
                val getPreferencesProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
                // These values are read when the sheet opens. A second edit before setLocalName
                // rewrites "myProfile" would resend the older values for the other fields.
                val userId = getPreferencesProfile.getString("userId"," ")
                val name = getPreferencesProfile.getString("name"," ")
                val address = getPreferencesProfile.getString("address"," ")
                val birthdayPlace = getPreferencesProfile.getString("birthdayPlace"," ")
                val birthdayDate = getPreferencesProfile.getString("birthdayDate"," ")
                val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)

                // The layout is inflated with the application context, and the result becomes the
                // sheet's content just before it is shown.
                val bottomSheetView = LayoutInflater.from(applicationContext).inflate(R.layout.layout_bottom_edit_name,
                    findViewById<LinearLayout>(R.id.bottomSheetEditName))
                // The sheet opens prefilled with the stored name, which may be the one-space
                // default or the literal "null" text.
                bottomSheetView.findViewById<EditText>(R.id.txtInputNama).setText(name)
                bottomSheetView.findViewById<Button>(R.id.btnSaveName).setOnClickListener {
                    val txtInputNama = bottomSheetView.findViewById<EditText>(R.id.txtInputNama).text.toString()

                    // Any non-empty text is accepted, including spaces only; an empty field shows
                    // a warning and leaves the sheet open.
                    if (txtInputNama.length != 0){
                        //GET PREFERENCES & ACCESS TOKEN
                        val getPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                        val getAccessToken = getPreferences.getString("accessToken"," ")
                        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                            .withZone(ZoneOffset.UTC)
                        val formatted = formatter.format(Instant.now())

                        //MAP RESPONSE MODEL
                        val updateRequest = SessionResponse()
                        updateRequest.userId = userId
                        updateRequest.timestamp = formatted

                        val payloadRequest = PayloadResponse()
                        // Only the name comes from the input; address, birth place and birth date
                        // are resent unchanged, so one method serves every field edit.
                        payloadRequest.name = bottomSheetView.findViewById<EditText>(R.id.txtInputNama).text.toString()
                        payloadRequest.address = address
                        payloadRequest.birthdayPlace = birthdayPlace
                        payloadRequest.birthdayDate = birthdayDate

                        //HIT API REQUEST
                        mPresenter?.doUpdateName(payloadRequest,getAccessToken.toString(),updateRequest)

                        // Updated before any reply arrives, so the label shows the new name even
                        // if the request fails.
                        txtName.setText(bottomSheetView.findViewById<EditText>(R.id.txtInputNama).text.toString())

                        bottomSheetDialog.dismiss()
                    }else{
                        //ALERT DIALOG
                        dialogError("Name is Empty")
                    }
                }
                bottomSheetDialog.setContentView(bottomSheetView)
                bottomSheetDialog.show()
            }
        }

        // Changing the email takes two steps: the current password is checked here with
        // verifyPassword, and showUpdateData is called back to open the new-email sheet.
        btnEditEmail.setOnClickListener {
            if (txtBirthDay.text == "It's empty"){
                dialogError("Sorry, please setting your birth date first")
            }else{
                // Uses a dialog with a password field; the new email is asked for only after the
                // presenter accepts this password.
                val mDialogView = LayoutInflater.from(this).inflate(R.layout.password_dialog, null)
                val mBuilder = AlertDialog.Builder(this)
                    .setView(mDialogView)
                    .setTitle(R.string.TX_INSERT_PASSWORD)
                val mAlertDialog = mBuilder.show()

                val btnVerify  = mDialogView.findViewById<Button>(R.id.btnVerify)
                btnVerify.setOnClickListener {
                    //GET PREFERENCES & ACCESS TOKEN
                    val getPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                    val getAccessToken = getPreferences.getString("accessToken"," ")
                    // The email, phone and OTP requests take the user id from the login store
                    // rather than from the profile store.
                    val getUserId = getPreferences.getString("userId"," ")

                    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                        .withZone(ZoneOffset.UTC)
                    val formatted = formatter.format(Instant.now())

                    val txtPassword = mDialogView.findViewById<EditText>(R.id.txtPassword)
                    val password = txtPassword.text.toString()

                    // An empty password is never sent: the warning appears and the dialog stays
                    // open so the user can retry.
                    if (password.length != 0){
                        //MAP RESPONSE MODEL
                        val updateRequest = SessionResponse()
                        updateRequest.userId = getUserId
                        updateRequest.timestamp = formatted

                        val payloadRequest = PayloadResponse()
                        payloadRequest.password = password

                        //HIT API REQUEST
                        mPresenter?.verifyPassword(payloadRequest,getAccessToken.toString(),updateRequest)
                        // Dismissed right after the call, so a rejected password means pressing
                        // the edit button again.
                        mAlertDialog.dismiss()
                    }else{
                        dialogError("Password is empty")
                    }

                }
            }
        }

        // Changing the phone sends an OTP to the new number; showInputOTP is called back, and the
        // code is confirmed in showVerifyOTP.
        btnEditPhoneNumber.setOnClickListener {
            if (txtBirthDay.text == "It's empty"){
                dialogError("Sorry, please setting your birth date first")
            }else{
                val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)

                val bottomSheetView = LayoutInflater.from(applicationContext).inflate(R.layout.layout_bottom_edit_phone_number,
                    findViewById<LinearLayout>(R.id.bottomSheetEditPhoneNumber))
                // Always starts blank, unlike the name sheet, which is prefilled with the stored
                // value.
                bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).setText("")
                bottomSheetView.findViewById<Button>(R.id.btnSavePhoneNumber).setOnClickListener {
                    val txtInputPhoneNumber = bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.toString()

                    if (txtInputPhoneNumber.length != 0){
                        // The accepted length is 10 to 15 characters: 9 fails this check, 16 fails
                        // the inner one, and 12 goes through. Only length is checked, so letters
                        // or symbols are not rejected here.
                        if (bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length > 9){
                            if (bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length > 15){
                                dialogError("Invalid Phone Number, please check again")
                            }else{
                                //GET PREFERENCES & ACCESS TOKEN
                                val getPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                                val getAccessToken = getPreferences.getString("accessToken"," ")
                                // Reads the same "userLogin" store a second time rather than
                                // reusing getPreferences; the value is the same.
                                val getUserId = getSharedPreferences("userLogin", Context.MODE_PRIVATE).getString("userId"," ")
                                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                                    .withZone(ZoneOffset.UTC)
                                val formatted = formatter.format(Instant.now())

                                //MAP RESPONSE MODEL
                                val updateRequest = SessionResponse()
                                updateRequest.userId = getUserId
                                updateRequest.timestamp = formatted

                                val payloadRequest = PayloadResponse()
                                payloadRequest.phoneNumber = bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.toString()
                                // Saved so showVerifyOTP can send the number together with the
                                // code; this overwrites any value left by the change-password
                                // flow.
                                phoneNumberChangePassword = bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.toString()

                                //HIT API REQUEST
                                mPresenter?.sendOTP(payloadRequest,getAccessToken.toString(),updateRequest)
                                // Closed once the OTP is requested; the label changes only after
                                // setLocalPhoneNumber is called back.
                                bottomSheetDialog.dismiss()
                            }
                        }else{
                            //ALERT DIALOG
                            dialogError("Invalid Phone Number, please check again")
                        }

                    }else{
                        //ALERT DIALOG
                        dialogError("Phone Number is Empty")
                    }
                }
                bottomSheetDialog.setContentView(bottomSheetView)
                bottomSheetDialog.show()
            }
        }

        // Same pattern as the name edit: read the stored profile, replace the address, resend all
        // four fields with doUpdateName.
        btnEditAddress.setOnClickListener {
            if (txtBirthDay.text == "It's empty"){
                dialogError("Sorry, please setting your birth date first")
            }else{
                //GET PROFILE
                val getPreferencesProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
                val userId = getPreferencesProfile.getString("userId"," ")
                val name = getPreferencesProfile.getString("name"," ")
                val address = getPreferencesProfile.getString("address"," ")
                val birthdayPlace = getPreferencesProfile.getString("birthdayPlace"," ")
                val birthdayDate = getPreferencesProfile.getString("birthdayDate"," ")

                val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)

                val bottomSheetView = LayoutInflater.from(applicationContext).inflate(R.layout.layout_bottom_edit_address,
                    findViewById<LinearLayout>(R.id.bottomSheetEditAddress))

                // A null value and the literal "null" text both become "null" through toString, so
                // either one prefills a single space instead.
                val set_text_address : String = if(address.toString() == "null"){
                    " "
                }else{
                    address.toString()
                }
                bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).setText(set_text_address)
                bottomSheetView.findViewById<Button>(R.id.btnSaveAddress).setOnClickListener {
                    val txtInputAddress = bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text.toString()

                    // The prefilled single space has length 1 and passes this check, so saving an
                    // untouched empty address sends one space.
                    if (txtInputAddress.length != 0){
                        //GET PREFERENCES & ACCESS TOKEN
                        val getPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                        val getAccessToken = getPreferences.getString("accessToken"," ")
                        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                            .withZone(ZoneOffset.UTC)
                        val formatted = formatter.format(Instant.now())

                        //MAP RESPONSE MODEL
                        val updateRequest = SessionResponse()
                        updateRequest.userId = userId
                        updateRequest.timestamp = formatted

                        val payloadRequest = PayloadResponse()
                        payloadRequest.name = name
                        // Only the address comes from the input; name, birth place and birth date
                        // are resent as they were read when the sheet opened.
                        payloadRequest.address = bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text.toString()
                        payloadRequest.birthdayPlace = birthdayPlace
                        payloadRequest.birthdayDate = birthdayDate

                        //HIT API REQUEST
                        mPresenter?.doUpdateName(payloadRequest,getAccessToken.toString(),updateRequest)

                        // The label changes before the reply arrives, just as in the name edit.
                        txtAddress.setText(bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text.toString())

                        bottomSheetDialog.dismiss()
                    }else{
                        //ALERT DIALOG
                        dialogError("Address is Empty")
                    }
                }
                bottomSheetDialog.setContentView(bottomSheetView)
                bottomSheetDialog.show()
            }
        }

        // Same pattern as the address edit, but for birth place: replace that one field and resend
        // the rest unchanged.
        btnEditBirthPlace.setOnClickListener {
            if (txtBirthDay.text == "It's empty"){
                dialogError("Sorry, please setting your birth date first")
            }else{
                //GET PROFILE
                val getPreferencesProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
                val userId = getPreferencesProfile.getString("userId"," ")
                val name = getPreferencesProfile.getString("name"," ")
                val address = getPreferencesProfile.getString("address"," ")
                val birthdayPlace = getPreferencesProfile.getString("birthdayPlace"," ")
                val birthdayDate = getPreferencesProfile.getString("birthdayDate"," ")

                val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)

                val bottomSheetView = LayoutInflater.from(applicationContext).inflate(R.layout.layout_bottom_edit_birth_place,
                    findViewById<LinearLayout>(R.id.bottomSheetEditBirthPlace))

                // Null and the literal "null" both map to one space here, the same as the address
                // prefill.
                val set_text_birth_place : String = if(birthdayPlace.toString() == "null"){
                    " "
                }else{
                    birthdayPlace.toString()
                }
                bottomSheetView.findViewById<EditText>(R.id.txtInputBirthPlace).setText(set_text_birth_place)
                bottomSheetView.findViewById<Button>(R.id.btnSaveBirthPlace).setOnClickListener {
                    val txtInputBirthPlace = bottomSheetView.findViewById<EditText>(R.id.txtInputBirthPlace).text.toString()

                    if (txtInputBirthPlace.length != 0){
                        //GET PREFERENCES & ACCESS TOKEN
                        val getPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                        val getAccessToken = getPreferences.getString("accessToken"," ")
                        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                            .withZone(ZoneOffset.UTC)
                        val formatted = formatter.format(Instant.now())

                        //MAP RESPONSE MODEL
                        val updateRequest = SessionResponse()
                        updateRequest.userId = userId
                        updateRequest.timestamp = formatted

                        val payloadRequest = PayloadResponse()
                        payloadRequest.name = name
                        payloadRequest.address = address
                        // Only the birth place comes from the input; the other three fields keep
                        // the values captured when the sheet opened.
                        payloadRequest.birthdayPlace = bottomSheetView.findViewById<EditText>(R.id.txtInputBirthPlace).text.toString()
                        payloadRequest.birthdayDate = birthdayDate

                        //HIT API REQUEST
                        mPresenter?.doUpdateName(payloadRequest,getAccessToken.toString(),updateRequest)

                        txtBirthPlace.setText(bottomSheetView.findViewById<EditText>(R.id.txtInputBirthPlace).text.toString())

                        bottomSheetDialog.dismiss()
                    }else{
                        //ALERT DIALOG
                        dialogError("Birth Place is Empty")
                    }
                }
                bottomSheetDialog.setContentView(bottomSheetView)
                bottomSheetDialog.show()
            }
        }

    }

    override fun onError(msg: String) {

    }

    /**
     * Changes only the label; the stored profile is written by setLocalPhoneNumber.
     */
    override fun setPhoneNumberText(phoneNumber: String) {
        txtPhoneNumber.setText(phoneNumber)
    }

    /**
     * Second step of the phone change: the entered code goes to verifyOTP along with
     * phoneNumberChangePassword, the number set when the OTP was requested.
     */
    override fun showVerifyOTP() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.verify_otp_dialog, null)

        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
            .setTitle(R.string.TX_VERIFY_OTP)
        val mAlertDialog = mBuilder.show()

        val btnVerify  = mDialogView.findViewById<Button>(R.id.btnVerify)
        btnVerify.setOnClickListener {

            val getProfile = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            val accessToken = getProfile.getString("accessToken"," ")
            // Taken from "userLogin" each time the button is pressed, not from the userId field.
            val userId = getProfile.getString("userId"," ")
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .withZone(ZoneOffset.UTC)
            val formatted = formatter.format(Instant.now())

            val txtOTP = mDialogView.findViewById<EditText>(R.id.txtOTP)
            val txtOTP_check : String = txtOTP.text.toString()


            //MAP RESPONSE MODEL
            val updateRequest = SessionResponse()
            updateRequest.userId = userId
            updateRequest.timestamp = formatted

            val payloadRequest = PayloadResponse()
            payloadRequest.otp = txtOTP_check
            // Relies on the field set earlier in this flow; if the change-password flow ran since
            // then, its value is sent instead.
            payloadRequest.phoneNumber = phoneNumberChangePassword


            mPresenter?.verifyOTP(payloadRequest,accessToken.toString(),updateRequest)
            // The dialog closes whatever the result, so a wrong code means starting the phone
            // change again.
            mAlertDialog.dismiss()
        }
    }

    /**
     * Opened after the password is accepted; sends the new email with sendEmail, and the label and
     * store change only in setLocalEmail.
     */
    override fun showChangeEmail() {
        val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)

        val bottomSheetView = LayoutInflater.from(applicationContext).inflate(R.layout.layout_bottom_edit_email,
            findViewById<LinearLayout>(R.id.bottomSheetEditPhoneNumber))
        // Starts blank, so the user always types the full new address.
        bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).setText("")
        bottomSheetView.findViewById<Button>(R.id.btnSaveEmail).setOnClickListener {
            val txtInputEmail = bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text.toString()

            // Only emptiness is checked here; no email-format check is done in this code.
            if (txtInputEmail.length != 0){
                //GET PREFERENCES & ACCESS TOKEN
                val getPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                val getAccessToken = getPreferences.getString("accessToken"," ")
                val getUserId = getPreferences.getString("userId"," ")
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)
                val formatted = formatter.format(Instant.now())

                //MAP RESPONSE MODEL
                val updateRequest = SessionResponse()
                updateRequest.userId = getUserId
                updateRequest.timestamp = formatted

                val payloadRequest = PayloadResponse()
                // The payload carries only the email; no other profile fields are sent on this
                // path.
                payloadRequest.email = bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text.toString()

                //HIT API REQUEST
                mPresenter?.sendEmail(payloadRequest,getAccessToken.toString(),updateRequest)
                bottomSheetDialog.dismiss()
            }else{
                //ALERT DIALOG
                dialogError("Email is Empty")
            }
        }
        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetDialog.show()
    }

    /**
     * Second step of the password reset: the entered code and the number or email from the first
     * dialog go to verifyOTPResetPassword.
     */
    override fun openDialogVerifyOTP() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.verify_otp_change_password_dialog, null)

        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
            .setTitle(R.string.TX_VERIFY_OTP)
        val mAlertDialog = mBuilder.show()

        val btnVerify  = mDialogView.findViewById<Button>(R.id.btnVerifyPassword)
        btnVerify.setOnClickListener {
            val txtOTP = mDialogView.findViewById<EditText>(R.id.txtOTPPassword)
            val txtOTP_check : String = txtOTP.text.toString()
            // Kept in the field so openDialogResetPassword can send the same code with the new
            // password.
            otp = txtOTP_check
            // The code is sent as typed, an empty one included.
            mPresenter?.verifyOTPResetPassword(phoneNumberChangePassword,txtOTP_check)
            mAlertDialog.dismiss()
        }
    }

    /**
     * Last step of the reset: sends userId, otp and both password entries, so both fields must
     * have been set earlier in the flow.
     */
    override fun openDialogResetPassword() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.reset_password, null)

        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
            .setTitle(R.string.TX_CHANGE_PASSWORD)
        val mAlertDialog = mBuilder.show()

        val btnVerify  = mDialogView.findViewById<Button>(R.id.btnVerify)
        btnVerify.setOnClickListener {
            val txtPassword = mDialogView.findViewById<EditText>(R.id.txtPassword)
            val txtPassword_check : String = txtPassword.text.toString()

            val txtConfirmPassword = mDialogView.findViewById<EditText>(R.id.txtConfirmPassword)
            val txtConfirmPassword_check : String = txtConfirmPassword.text.toString()

            // The new password and its confirmation are both passed on; this code does not compare
            // them.
            mPresenter?.resetPassword(userId,otp,txtPassword_check,txtConfirmPassword_check)
            mAlertDialog.dismiss()
        }
    }

    /**
     * Stores the confirmed email in "myProfile" and then refreshes the label, so a reopened screen
     * shows it.
     */
    override fun setLocalEmail(email: String) {
        val getPreferencesProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE).edit()
        getPreferencesProfile.putString("email", email)
        // commit writes synchronously on the calling thread; its success flag is not checked.
        getPreferencesProfile.commit()

        txtEmail.setText(email)
    }

    /**
     * Same as setLocalEmail but for the phone number key, keeping the store and the label in step.
     */
    override fun setLocalPhoneNumber(phoneNumber: String) {
        val getPreferencesProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE).edit()
        getPreferencesProfile.putString("phoneNumber", phoneNumber)
        getPreferencesProfile.commit()

        txtPhoneNumber.setText(phoneNumber)
    }

    /**
     * Writes the four profile fields sent by an edit; the labels were already updated by the click
     * handlers, so only the store changes here.
     */
    override fun setLocalName(name: String, address: String, birthPlace: String, birthDate: String) {

        val getPreferencesProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE).edit()
        getPreferencesProfile.putString("name", name)
        getPreferencesProfile.putString("address", address)
        getPreferencesProfile.putString("birthdayPlace", birthPlace)
        getPreferencesProfile.putString("birthdayDate", birthDate)
        // Committed as one batch, so all four keys change together.
        getPreferencesProfile.commit()

    }

    /**
     * Shared success box: a fixed title and icon, the given message, and an OK button that only
     * closes it.
     */
    override fun dialogSukses(msg: String) {
        val alert = AlertDialog.Builder(this@UpdateProfileActivity)
        alert.setTitle("Success")
        alert.setIcon(R.mipmap.ic_dip)

        alert.setPositiveButton("OK"){dialogInterface, i ->
            dialogInterface.dismiss()
        }
        alert.setMessage(msg)
        alert.show()
    }

    /**
     * Shared warning box used by every input check in this class and by the presenter's error
     * callbacks.
     */
    override fun dialogError(msg: String) {
        //ERROR ALERT
        val alert = AlertDialog.Builder(this@UpdateProfileActivity)
        alert.setTitle("Warning")
        alert.setIcon(R.mipmap.ic_dip)

        alert.setPositiveButton("OK"){dialogInterface, i ->
            dialogInterface.dismiss()
        }
        alert.setMessage(msg)
        alert.show()
    }


    /**
     * Session errors are shown the same way as any other error.
     */
    override fun sessionDialogError(msg: String) {
        dialogError(msg)
    }

    /**
     * Shows only the message; the profile values passed in are not applied to the labels or the
     * store here.
     */
    override fun sessionDialogSuccess(name: String, email: String, phoneNumber: String, address: String, msg: String) {
        dialogSukses(msg)
    }

    /**
     * OTP success is shown through the shared success box, like every other success message.
     */
    override fun sessionDialogSuccessOTP(msg: String) {
        dialogSukses(msg)
    }

    override fun showError(msg: String) {
        dialogError(msg)
    }

    /**
     * Shows a fixed message; the presenter decides when an OTP input counts as invalid.
     */
    override fun InvalidOTPField() {
        dialogError("Invalid input, please check again")
    }

    /**
     * Reset-flow results reuse the shared success and error boxes.
     */
    override fun dialogSuccessFPverifyOTP(msg: String) {
        dialogSukses(msg)
    }

    override fun dialogErrorFPverifyOTP(msg: String) {
        dialogError(msg)
    }

    /**
     * Keeps the user id the server returned for the verified OTP, then opens the new-password
     * dialog, which sends it.
     */
    override fun showInputPassword(userId: String) {
        // Replaces the id read from "userLogin" in the first dialog, so the reset request uses the
        // id returned for this code.
        this.userId = userId
        openDialogResetPassword()
    }

    /**
     * The password was accepted, so the new-email sheet opens.
     */
    override fun showUpdateData(name: String, email: String, phoneNumber: String) {
        showChangeEmail()
    }

    /**
     * Shows only the message; the name, email and phone number passed in are not used.
     */
    override fun showDialogErrorVerifyPassword(msg: String, name: String, email: String, phoneNumber: String) {
        dialogError(msg)
    }

    /**
     * The presenter calls this after requesting the phone OTP; it opens the code dialog.
     */
    override fun showInputOTP() {
        showVerifyOTP()
    }

    /**
     * Called once from onCreate; a second call would replace the presenter without calling
     * onDestroy on the old one.
     */
    override fun attachPresenter(presenter: UpdateProfileContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Calls onDestroy on the presenter before dropping it; after this, every mPresenter?. call in
     * the listeners does nothing.
     */
    override fun detachPresenter() {
        mPresenter?.onDestroy()
        mPresenter = null
    }

    /**
     * Resets the message and shows the shared progress dialog; calling it again while it is
     * showing just reuses the same dialog.
     */
    override fun loadingOn() {
        progressDialog?.setMessage("Updating...")
        progressDialog?.show()
    }

    /**
     * Closes the shared progress dialog; does nothing if init has not created it yet.
     */
    override fun loadingOff() {
        progressDialog?.dismiss()
    }

    /**
     * The contract's progress calls go to the same dialog as loadingOn and loadingOff.
     */
    override fun showProgress() {
        loadingOn()
    }

    override fun hideProgress() {
        loadingOff()
    }
}
