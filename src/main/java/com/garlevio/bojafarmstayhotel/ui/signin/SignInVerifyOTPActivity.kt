/*
 * Runs a sign-in screen that uses one-time codes. On start it reads the stored phone or email from
 * the "signInOTP" preferences and posts a passwordless login request, and on status "000" it
 * treats a code as sent. The user can then submit the typed code for verification. Both requests
 * are built as JSON bodies, sent on the IO dispatcher under Constants.REQUEST_TIMEOUT, and judged
 * on the main thread by the status code in the response body. A successful send starts a
 * sixty-second countdown that gates the resend link through statusSendOTP, and a successful
 * verification saves the session and profile to preferences and restarts the app task at
 * MainActivity.
 */
package com.garlevio.bojafarmstayhotel.ui.signin

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.login.MyProfileResponse
import com.garlevio.bojafarmstayhotel.model.login.PasswordResponse
import com.garlevio.bojafarmstayhotel.model.login.UserLoginResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

class SignInVerifyOTPActivity : AppCompatActivity() {
    private lateinit var btnBack: ImageView
    private lateinit var btnSendOTP: TextView
    private lateinit var txtResendOTP: TextView
    private lateinit var txtInputOTP: EditText
    /**
     * Retrofit service from ApiFactory, used by both the send and the verify requests.
     */
    val api: ApiService = ApiFactory.apiService
    /**
     * True only when a new code may be requested: a successful send and every countdown tick set
     * it false, while the end of the countdown or a failed send sets it true.
     */
    var statusSendOTP = false
    /**
     * Holds the running countdown so onDestroy can cancel it.
     */
    private var resendTimer: CountDownTimer? = null
    /**
     * Phone or email that codes are sent to; init loads it from preferences and verifyOTP reads it
     * again.
     */
    var emailOrTelp = String()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in_verify_o_t_p)
        init()
    }

    /**
     * Views and listeners are bound before the first request, so the resend link exists when the
     * countdown starts updating it.
     */
    fun init() {

        btnBack = findViewById(R.id.btnBack)
        btnSendOTP = findViewById(R.id.btnSendOTP)
        txtResendOTP = findViewById(R.id.txtResendOTP)
        txtInputOTP = findViewById(R.id.txtInputOTP)

        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        btnSendOTP.setOnClickListener {
            verifyOTP(txtInputOTP.text.toString())
        }

        txtResendOTP.setOnClickListener {
            // Resending only works after the countdown has ended or a send failed; statusSendOTP
            // starts false, so taps while the first send is pending do nothing.
            if (statusSendOTP)
                doLoginPassword(emailOrTelp)
        }

        val loginOTPPref = getSharedPreferences("signInOTP", Context.MODE_PRIVATE)
        // A missing key yields the one-space default, which passes the non-empty check in
        // doLoginPassword.
        emailOrTelp = loginOTPPref.getString("emailOrTelp", " ").toString()
        // The first code is requested as soon as the screen opens, without any tap.
        doLoginPassword(emailOrTelp)
    }

    /**
     * Posts emailOrTelp with loginType telp, requiredPassword false and an empty password to
     * postLoginPassword, then sets the resend state from the returned status.
     */
    fun doLoginPassword(emailOrTelp: String) {
        if (emailOrTelp.isNotEmpty()) {
            val jAuthRequest = JSONObject()
            jAuthRequest.put("loginType", "telp")
            jAuthRequest.put("requiredPassword", false)
            jAuthRequest.put("emailOrTelp", emailOrTelp)
            jAuthRequest.put("password", "")
            val request = jAuthRequest.toString()

            val bodyRequest = request.toRequestBody("application/json".toMediaTypeOrNull())

            // Stays null if the call throws or runs past the timeout; the main-thread block below
            // then reads the status as the text "null" and shows the generic failure.
            var response: Response<PasswordResponse>? = null
            lifecycleScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                }
                // withTimeoutOrNull cancels the call after Constants.REQUEST_TIMEOUT and returns
                // null instead of throwing, so a slow server ends in the generic branch.
                withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                    try {
                        response = api.postLoginPassword(bodyRequest)
                    } catch (e: Exception) {

                        // A thrown exception shows its message here, and the block after the
                        // timeout still runs with a null response, so a second, generic dialog
                        // follows.
                        withContext(Dispatchers.Main) {
                            dialogError(e.message.toString())
                            Log.d(ContentValues.TAG, "catch doLogin: " + e.message)
                        }
                    }
                }

                withContext(Dispatchers.Main) {
                    // Chained safe calls turn a missing body, status or code into the text "null",
                    // which matches neither "000" nor "001".
                    val statusCode = response?.body()?.status?.statusCode.toString()
                    Log.e("TAG", "Status Code : $statusCode")
                    if (statusCode == "000") {
                        withContext(Dispatchers.Main) {
                            dialogSukses(response?.body()?.status?.statusDesc.toString())
                            // Cleared before the countdown starts, and the countdown keeps it
                            // false on every tick until onFinish.
                            statusSendOTP = false
                            runTimerResendOTP()
                        }
                    } else if (statusCode == "001") {
                        dialogError(response?.body()?.status?.statusDesc.toString())
                        statusSendOTP = true
                    } else {
                        withContext(Dispatchers.Main) {
                            dialogError("Failed to verify otp. Please try again")
                            statusSendOTP = true
                        }
                    }
                }
            }
        } else {
            // Launching on IO and switching straight to Main only shows the dialog; no request is
            // made.
            lifecycleScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    dialogError("Phone Number or Email is empty")
                }
            }
        }
    }

    /**
     * Posts the stored phone or email as phoneNumber with the typed code to loginVerifyOTP. Status
     * "000" leads to onLoginSuccess, "001" shows the server's description, and anything else,
     * including a timeout or a thrown call, shows a generic failure.
     */
    fun verifyOTP(otp:String) {
        if (otp.isNotEmpty()) {
            val jAuthRequest = JSONObject()
            // Reads the address from the same preferences key that init used for the send request.
            val loginOTPPref = getSharedPreferences("signInOTP", Context.MODE_PRIVATE)
            emailOrTelp = loginOTPPref.getString("emailOrTelp", " ").toString()
            jAuthRequest.put("phoneNumber", emailOrTelp)
            jAuthRequest.put("otp", otp)
            val request = jAuthRequest.toString()

            val bodyRequest = request.toRequestBody("application/json".toMediaTypeOrNull())

            var response: Response<PasswordResponse>? = null
            lifecycleScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                }
                withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                    try {
                        response = api.loginVerifyOTP(bodyRequest)
                    } catch (e: Exception) {
                        // Unlike doLoginPassword, a failure here is only logged, and the null
                        // response then leads to the generic dialog.
                        Log.d(ContentValues.TAG, "catch verifyOTPPCU: " + e.message)
                    }
                }

                withContext(Dispatchers.Main) {
                    val statusCode = response?.body()?.status?.statusCode.toString()
                    Log.e("TAG", "Status Code : $statusCode")
                    if (statusCode == "000") {
                        withContext(Dispatchers.Main) {
                            // New response objects are filled field by field from the payload, and
                            // only these fields reach onLoginSuccess.
                            val userLogin = UserLoginResponse()
                            // Each toString() on a null field (expired has none) stores the text "null" rather than
                            // an empty value, and that text is what onLoginSuccess writes to
                            // preferences.
                            userLogin.userId = response?.body()?.payload?.userLogin?.userId.toString()
                            userLogin.accessToken = response?.body()?.payload?.userLogin?.accessToken.toString()
                            // expired is copied as is, so a null value stays null, and putString
                            // with null removes the "expired" key when saved.
                            userLogin.expired = response?.body()?.payload?.userLogin?.expired

                            val myProfile = MyProfileResponse()
                            myProfile.userId = response?.body()?.payload?.myProfile?.userId.toString()
                            myProfile.name = response?.body()?.payload?.myProfile?.name.toString()
                            myProfile.email = response?.body()?.payload?.myProfile?.email.toString()
                            myProfile.statusEmail = response?.body()?.payload?.myProfile?.statusEmail.toString()
                            myProfile.phoneNumber = response?.body()?.payload?.myProfile?.phoneNumber.toString()
                            myProfile.statusPhoneNumber = response?.body()?.payload?.myProfile?.statusPhoneNumber.toString()
                            myProfile.address = response?.body()?.payload?.myProfile?.address.toString()
                            myProfile.birthdayPlace = response?.body()?.payload?.myProfile?.birthdayPlace.toString()
                            myProfile.birthdayDate = response?.body()?.payload?.myProfile?.birthdayDate.toString()

                            // Runs on the main thread, so the preference writes and the activity
                            // switch happen there.
                            onLoginSuccess(userLogin, myProfile)
                        }
                    } else if (statusCode == "001") {
                        dialogError(response?.body()?.status?.statusDesc.toString())
                    } else {
                        withContext(Dispatchers.Main) {
                            dialogError("Failed to verify otp. Please try again")
                        }
                    }
                }
            }
        } else {
            lifecycleScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    dialogError("OTP is empty")
                }
            }
        }
    }

    /**
     * Saves the session under the "userLogin" preferences and the profile under "myProfile", then
     * opens MainActivity.
     */
    fun onLoginSuccess(userLogin: UserLoginResponse, myProfile: MyProfileResponse) {

        val userLoginPref = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val editLogin = userLoginPref.edit()
        editLogin.putString("userId", userLogin.userId)
        editLogin.putString("accessToken", userLogin.accessToken)
        editLogin.putString("expired", userLogin.expired)
        // commit() writes synchronously, so both preference files are written before MainActivity
        // is started.
        editLogin.commit()

        val myProfilePref = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        val editMyProfile = myProfilePref.edit()
        editMyProfile.putString("userId", myProfile.userId)
        editMyProfile.putString("name", myProfile.name)
        editMyProfile.putString("email", myProfile.email)
        editMyProfile.putString("statusEmail", myProfile.statusEmail)
        editMyProfile.putString("phoneNumber", myProfile.phoneNumber)
        editMyProfile.putString("statusPhoneNumber", myProfile.statusPhoneNumber)
        editMyProfile.putString("address", myProfile.address)
        editMyProfile.putString("birthdayPlace", myProfile.birthdayPlace)
        editMyProfile.putString("birthdayDate", myProfile.birthdayDate)
        editMyProfile.commit()

        val changeActivity = Intent(this, MainActivity::class.java)
        // NEW_TASK combined with CLEAR_TASK clears the existing task, so back from MainActivity
        // does not return to this screen.
        changeActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(changeActivity)
        // Ending this activity runs onDestroy, which cancels any countdown still running.
        finish()
    }
    /**
     * Shows a warning dialog whose only button closes it; used for empty input and every status
     * other than "000".
     */
    fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        //set icon
        builder.setIcon(R.mipmap.ic_dip)
        //set positive button
        builder.setPositiveButton("OK") { dialogInterface, i ->
            dialogInterface.dismiss()
        }
        //set message for alert dialog
        builder.setMessage(msg)
        //create the alert dialog and show it
        builder.show()
    }

    /**
     * Same dialog as dialogError with another title; shown only when a code send returns "000".
     */
    fun dialogSukses(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Login Authentication")
        //set icon
        builder.setIcon(R.mipmap.ic_dip)
        //set positive button
        builder.setPositiveButton("OK") { dialogInterface, i ->
            dialogInterface.dismiss()
        }
        //set message for alert dialog
        builder.setMessage(msg)
        //create the alert dialog and show it
        builder.show()
    }

    /**
     * Starts a sixty-second countdown on the resend link. Each tick greys the link and shows the
     * seconds left, and the finish turns it orange and allows resending again.
     */
    fun runTimerResendOTP() {
        // The seconds are counted by hand rather than from millisUntilFinished; CountDownTimer
        // fires its first tick at start, so the link first reads "Resend OTP (59)".
        var timer = 60
        resendTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timer -= 1
                txtResendOTP.text = "Resend OTP (" + timer + ")"
                txtResendOTP.setTextColor(resources.getColor(R.color.gray))
                // Set again on every tick, so the link stays disabled for the whole countdown.
                statusSendOTP = false
            }

            override fun onFinish() {
                txtResendOTP.text = "Resend OTP"
                txtResendOTP.setTextColor(resources.getColor(R.color.flatorange))
                // The countdown reopens resending only here, while doLoginPassword also reopens it
                // when a send fails.
                statusSendOTP = true
            }
        }.start()
    }

    override fun onDestroy() {
        // Cancelling stops onTick and onFinish from touching the views of a destroyed activity.
        resendTimer?.cancel()
        super.onDestroy()
    }
}
