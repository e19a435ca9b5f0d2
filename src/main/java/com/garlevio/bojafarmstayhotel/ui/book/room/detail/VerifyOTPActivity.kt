/*
 * Verifies a one-time code for the phone number saved in the "modelBiodata" preferences. On
 * success, it saves the returned session and profile to the "userLogin" and "myProfile"
 * preferences and then closes the screen. onCreate loads the saved registration fields and wires
 * the buttons. When the saved isBooking value differs from its default, it also shows a notice and
 * starts a 60-second resend countdown. That countdown drives statusSendOTP, which gates the resend
 * link. Both network calls post JSON bodies on the IO dispatcher with a time limit, then switch to
 * Main to read the status code and show dialogs.
 */
package com.garlevio.bojafarmstayhotel.ui.book.room.detail

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.login.MyProfileResponse
import com.garlevio.bojafarmstayhotel.model.login.UserLoginResponse
import com.garlevio.bojafarmstayhotel.model.login.UsernameResponse
import com.garlevio.bojafarmstayhotel.util.Constants

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Response

class VerifyOTPActivity : AppCompatActivity() {

    private lateinit var btnBack: ImageView
    private lateinit var btnSendOTP: TextView
    private lateinit var txtResendOTP: TextView
    private lateinit var txtInputOTP: EditText
    /**
     * Resend gate. Within this class only the countdown's onFinish sets it true, and every tick
     * sets it false, so the resend link does nothing until a full countdown has run. If onCreate
     * never starts a countdown, it stays false.
     */
    var statusSendOTP: Boolean = false
    /**
     * Holds the most recently started countdown so onDestroy can cancel it.
     */
    private var resendTimer: CountDownTimer? = null

    val api: ApiService = ApiFactory.apiService

    /**
     * Registration fields loaded in onCreate and sent again unchanged when the user taps resend.
     */
    var fullname : String = ""
    var phoneNumber : String = ""
    var email : String = ""
    var address : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_o_t_p)
        btnBack        = findViewById(R.id.btnBack)
        btnSendOTP     = findViewById(R.id.btnSendOTP)
        txtResendOTP   = findViewById(R.id.txtResendOTP)
        txtInputOTP    = findViewById(R.id.txtInputOTP)

        val prefs: SharedPreferences = getSharedPreferences("modelBiodata", Context.MODE_PRIVATE)
        // A missing key yields the given default. For isBooking that is the single space which the
        // check at the end of onCreate compares against.
        val isBooking     = prefs.getString("isBooking", " ")
        fullname          = prefs.getString("fullname", " ").toString()
        phoneNumber       = prefs.getString("phoneNumber", "-").toString()
        email             = prefs.getString("email", " ").toString()
        address           = prefs.getString("address", " ").toString()

        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        btnSendOTP.setOnClickListener {
            Log.e("TAG","Verify OTP - Phone Number : " + phoneNumber)
            verifyOTPPCU(txtInputOTP.text.toString(), phoneNumber)
        }

        txtResendOTP.setOnClickListener {
            if(statusSendOTP) {
                doRegisterPhoneNumber(fullname, phoneNumber, email, address)
                // Cleared at once so a second tap cannot send again before the restarted
                // countdown's ticks take over.
                statusSendOTP = false
                runTimerResendOTP()
            }
        }

        // The notice and countdown appear only when isBooking was stored. Otherwise no countdown
        // runs here, so the resend link stays inactive.
        if(isBooking != " ") {
            dialogSukses("Your OTP code has been sent")
            runTimerResendOTP()
        }
    }

    /**
     * Sends the typed code with the stored phone number. Status "000" saves the session and leaves
     * the screen, "001" shows the server's own description, and any other result shows the generic
     * failure dialog.
     */
    fun verifyOTPPCU(otp: String, phoneNumber: String) {
        val jsonObject = JSONObject()
        jsonObject.put("otp", otp)
        jsonObject.put("phoneNumber", phoneNumber)
        val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        // Declared outside the coroutine so the IO block can assign it and the Main block can read
        // it afterwards.
        var response: Response<UsernameResponse>? = null
        // Network work runs on IO; the results are read back on Main because the dialogs and
        // onLoginSuccess touch views and the activity, so the coroutine ends with the activity.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
            }
            // On timeout the call is cancelled and the block returns null, but that result is
            // ignored. A timeout, like a caught exception, shows up only as response still being
            // null.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                    try {
                        response = api.postVerifyOTPPCU(requestBody)
                    } catch (e: Exception) {
                        Log.d(ContentValues.TAG, "catch verifyOTPPCU: " + e.message)
                    }
                }
            withContext(Dispatchers.Main) {
                // The code is compared in its string form. A null response, body or status
                // therefore prints as "null" and lands in the generic failure branch.
                val statusCode = response?.body()?.status?.statusCode
                Log.e("TAG", "Status Code : " + statusCode.toString())
                if (statusCode.toString() == "000") {
                    val userLogin = UserLoginResponse()
                    // Each field passes through toString on a nullable chain, so an absent value
                    // is stored as the literal text "null" rather than left empty.
                    userLogin.userId =
                        response?.body()?.payload?.userLogin?.userId.toString()
                    userLogin.accessToken =
                        response?.body()?.payload?.userLogin?.accessToken.toString()
                    userLogin.expired =
                        response?.body()?.payload?.userLogin?.expired.toString()

                    val myProfile = MyProfileResponse()
                    myProfile.userId =
                        response?.body()?.payload?.myProfile?.userId.toString()
                    myProfile.name =
                        response?.body()?.payload?.myProfile?.name.toString()
                    myProfile.email =
                        response?.body()?.payload?.myProfile?.email.toString()
                    myProfile.statusEmail =
                        response?.body()?.payload?.myProfile?.statusEmail.toString()
                    myProfile.phoneNumber =
                        response?.body()?.payload?.myProfile?.phoneNumber.toString()
                    myProfile.statusPhoneNumber =
                        response?.body()?.payload?.myProfile?.statusPhoneNumber.toString()
                    myProfile.address =
                        response?.body()?.payload?.myProfile?.address.toString()
                    myProfile.birthdayPlace =
                        response?.body()?.payload?.myProfile?.birthdayPlace.toString()
                    myProfile.birthdayDate =
                        response?.body()?.payload?.myProfile?.birthdayDate.toString()

                    onLoginSuccess(userLogin, myProfile)
                } else if (statusCode.toString() == "001") {
                    dialogError(response?.body()?.status?.statusDesc.toString())
                } else {
                    dialogError("Failed to verify otp. Please try again")
                }
            }
        }
    }

    // Stores the login session and profile, then leaves this screen
    fun onLoginSuccess(userLogin: UserLoginResponse, myProfile: MyProfileResponse) {
        val prefsUserLogin: SharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val editorUserLogin: SharedPreferences.Editor = prefsUserLogin.edit()
        editorUserLogin.putString("userId" , userLogin.userId)
        editorUserLogin.putString("accessToken" , userLogin.accessToken)
        editorUserLogin.putString("expired" , userLogin.expired)
        // commit writes synchronously, so the session is saved before the screen closes at the end
        // of this method.
        editorUserLogin.commit()

        val prefsMyProfile: SharedPreferences = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        val editorMyProfile: SharedPreferences.Editor = prefsMyProfile.edit()
        editorMyProfile.putString("userId" , myProfile.userId)
        editorMyProfile.putString("name" , myProfile.name)
        editorMyProfile.putString("email" , myProfile.email)
        editorMyProfile.putString("statusEmail" , myProfile.statusEmail)
        editorMyProfile.putString("phoneNumber" , myProfile.phoneNumber)
        editorMyProfile.putString("statusPhoneNumber" , myProfile.statusPhoneNumber)
        editorMyProfile.putString("address" , myProfile.address)
        editorMyProfile.putString("birthdayPlace" , myProfile.birthdayPlace)
        editorMyProfile.putString("birthdayDate" , myProfile.birthdayDate)
        editorMyProfile.commit()
        // Closes this screen the same way the back button wired in onCreate does.
        super.onBackPressed()
    }

    /**
     * Asks the server to send a fresh code for the stored registration fields. Every outcome opens
     * the Warning dialog. Status "000" or "001" shows the server's description, and anything else,
     * including a timeout that leaves response null, shows the generic send failure.
     */
    fun doRegisterPhoneNumber(fullname : String, phoneNumber : String, email : String, address : String) {
        val jsonObject = JSONObject()
        jsonObject.put("fullname", fullname)
        jsonObject.put("phoneNumber", phoneNumber)
        jsonObject.put("email", email)
        jsonObject.put("address", address)
        val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        var response: Response<UsernameResponse>? = null
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
            }
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.postOTPPCU(requestBody)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch doRegisterPhoneNumber: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                val statusCode = response?.body()?.status?.statusCode
                Log.e("TAG", "Status Code : " + statusCode.toString())
                if(statusCode.toString() == "000") {
                    dialogError(response?.body()?.status?.statusDesc.toString())
                } else if(statusCode.toString()=="001") {
                    dialogError(response?.body()?.status?.statusDesc.toString())
                } else {
                    dialogError("Failed to send otp. Please try again")
                }
            }
        }
    }

    /**
     * Differs from dialogSukses only in its title. OK merely dismisses the dialog, so the user
     * stays on this screen to retry.
     */
    fun dialogError(msg : String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialogInterface, _ -> dialogInterface.dismiss() }
        builder.setMessage(msg)
        builder.show()
    }

    fun dialogSukses(msg : String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Login Authentication")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialogInterface, _ -> dialogInterface.dismiss() }
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * timer mirrors the countdown in whole seconds. Because of the pre-decrement, the first tick
     * already shows 59. The new countdown is stored in resendTimer for cancellation.
     */
    fun runTimerResendOTP() {
        var timer = 60
        resendTimer = object : CountDownTimer(60000,1000) {
            override fun onTick(millisUntilFinished: Long) {
                txtResendOTP.setText("Resend OTP ("+ --timer +")")
                txtResendOTP.setTextColor(resources.getColor(R.color.gray))
                statusSendOTP = false

            }

            override fun onFinish() {
                txtResendOTP.setText("Resend OTP")
                txtResendOTP.setTextColor(resources.getColor(R.color.flatorange))
                // Re-enables the resend click handler set up in onCreate.
                statusSendOTP = true
            }
        }.start()
    }

    override fun onDestroy() {
        // Stops pending ticks so they do not update views of a destroyed activity.
        resendTimer?.cancel()
        super.onDestroy()
    }
}
