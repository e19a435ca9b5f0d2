/*
 * Drives the guest sign-in screen, which has three panels: an email-or-phone step, a password step
 * and a forgot-password step. Every handler that switches panels leaves one of them showing.
 * Button handlers pass the typed input to the presenter, which is built with this activity as its
 * view; the SignInContract.View methods here switch panels, show dialogs and progress, and store a
 * successful login. Google sign-in comes back through onActivityResult, then posts the account's
 * email and name to the API on a background coroutine and returns to the main thread to save the
 * session. Both success paths save login and profile data into shared preferences before leaving.
 * For a password login, the authLoginBooking flag decides whether it opens the main screen or
 * returns to the previous one.
 */
package com.garlevio.bojafarmstayhotel.signin

import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.app.ProgressDialog

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garlevio.bojafarmstayhotel.BaseActivity
import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.model.login.MyProfileResponse
import com.garlevio.bojafarmstayhotel.model.login.PasswordResponse
import com.garlevio.bojafarmstayhotel.model.login.UserLoginResponse
import com.garlevio.bojafarmstayhotel.register.RegisterActivity
import com.garlevio.bojafarmstayhotel.ui.signin.SignInContract
import com.garlevio.bojafarmstayhotel.ui.signin.SignInPresenter
import com.garlevio.bojafarmstayhotel.ui.signin.SignInVerifyOTPActivity
import com.garlevio.bojafarmstayhotel.util.Constants
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import kotlin.jvm.internal.Ref

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

class SignInActivity : BaseActivity(), SignInContract.View{

    /**
     * Set in onCreate and cleared by detachPresenter; every call goes through ?., so clicks after
     * detaching do nothing.
     */
    private var mPresenter: SignInContract.Presenter? = null
    private var progressDialog:ProgressDialog ?= null
    private var dialog:AlertDialog ?= null
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Request code for the Google sign-in intent; onActivityResult hands any other code to the
     * Facebook callback manager instead.
     */
    private var RC_SIGN_IN = 0
    private lateinit var callbackManager: CallbackManager
    private lateinit var btnSendForgotPassword:Button
    private lateinit var txtInputEmailFP:EditText
    private lateinit var auth :FirebaseAuth
    private lateinit var swipeRefreshLogin :RelativeLayout
    /**
     * Set to "email" or "telp" by the sign-in button and read by the password button, so it stays
     * empty if a password is sent before any sign-in click.
     */
    private var loginTypeInput :String=""
    /**
     * Shared API client; in this class only the suspend postGoogle calls it.
     */
    val api = ApiFactory.apiService

    /**
     * The three panels below: each handler that changes visibility shows one of them and sets the
     * other two INVISIBLE, so they keep their layout space.
     */
    private lateinit var rlSignIn:LinearLayout
    private lateinit var rlForgotPassword:RelativeLayout
    private lateinit var rlPassword:RelativeLayout
    /**
     * OTP typed in showVerifyOTP, kept here so showChangePassword can send it with the new
     * password; the verify dialog has to run first or the reset sends an empty code.
     */
    var otpReset :String = ""

    companion object {

        /**
         * Builds an intent for RegisterActivity whose flags clear the existing task, so the
         * started screen becomes the only one in it.
         */
        fun getLaunchIntent(from: Context) = Intent(from, RegisterActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        // The presenter has to exist before init wires the buttons that call it.
        attachPresenter(SignInPresenter(this))



        // An ID token is requested along with the email, but handleSignInResult only uses the
        // email and display name.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(this, gso)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        auth = FirebaseAuth.getInstance()
        init()
        // Signing the Google client out at creation means a later tap of the Google button starts
        // without a remembered account.
        googleSignInClient.signOut()
    }

    /**
     * Runs after onCreate each time the screen starts; if Firebase still holds a signed-in user,
     * the form is skipped and the activity finishes.
     */
    public override fun onStart() {
        super.onStart()
        val currentUser = FirebaseAuth.getInstance().currentUser
        if(currentUser!=null){
            startActivity(RegisterActivity.getLaunchIntent(this))
            finish()
        }
    }
    /**
     * Looks up the views, loads the optional banner, registers every click listener and pre-fills
     * the email for a pending booking; it is called once from onCreate, after setContentView.
     */
    private fun init(){
        progressDialog = ProgressDialog(this)

        val txtForgetPassword = findViewById<TextView>(R.id.txtForgetPassword)
        val txtForgetPassword2 = findViewById<TextView>(R.id.txtForgetPassword2)
        val  txtInputEmail     = findViewById<TextView>(R.id.txtInputEmail)
        val txtPassword        = findViewById<TextView>(R.id.txtPassword)
        val txtBack            = findViewById<RelativeLayout>(R.id.txtBack)
        val txtDontHaveAccount = findViewById<TextView>(R.id.txtDontHaveAccount)
        swipeRefreshLogin = findViewById(R.id.swipeRefreshLogin)

        var displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val sharedPreferences = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        // "-" is the default when no banner URL is stored; in that case no image is loaded and the
        // layout's own background stays.
        val signInBanner = sharedPreferences.getString("signInBanner", "-")
        if(signInBanner !="-"){
            Glide.with(this)
                .load(signInBanner)
                .into(object :CustomTarget<Drawable>(){
                    override fun onLoadCleared(placeholder: Drawable?) {
                        swipeRefreshLogin.setBackgroundResource(R.mipmap.example_room)
                    }
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        swipeRefreshLogin.background = resource
                        swipeRefreshLogin.visibility =View.VISIBLE
                    }

                })
        }



        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        Log.e("TAG","WIDHT : " + width)

        rlSignIn = findViewById(R.id.rlSignIn)
        rlForgotPassword = findViewById(R.id.rlForgotPassword)
        rlPassword = findViewById(R.id.rlPassword)
        btnSendForgotPassword = findViewById(R.id.btnSendForgotPassword)

        txtInputEmailFP = findViewById(R.id.txtInputEmailFP)


        // Both forget-password links do the same switch to the forgot-password panel.
        txtForgetPassword.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                rlPassword.visibility =View.INVISIBLE
                rlSignIn.visibility =View.INVISIBLE
                rlForgotPassword.visibility =View.VISIBLE
            }

        })
        txtForgetPassword2.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                rlPassword.visibility =View.INVISIBLE
                rlSignIn.visibility =View.INVISIBLE
                rlForgotPassword.visibility =View.VISIBLE
            }

        })
        val loginGmail = findViewById<ImageButton>(R.id.loginGmail)
        loginGmail.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                Log.e("TAG","TEST")
                signIn()
            }
        })
        val facebookLoginButton = findViewById<LoginButton>(R.id.loginFb)
        // The callback manager has to exist before registerCallback and before onActivityResult
        // forwards results to it.
        callbackManager = CallbackManager.Factory.create()
        facebookLoginButton.permissions = listOf("email","public_profile")

        facebookLoginButton.registerCallback(callbackManager, FacebookLoginCallback(this))

        // A pending booking means the user was sent here from the booking flow
        val sharedPreferencesBooking = getSharedPreferences("authLoginBooking", Context.MODE_PRIVATE)
        // A single space is the default for both keys, so a missing booking flag reads as " " and
        // skips the dialog and the pre-fill.
        val isBooking = sharedPreferencesBooking.getString("isBooking", " ")
        var emailOrTelp = sharedPreferencesBooking.getString("phoneNumber", " ")
        if(isBooking!=" "){
            dialogSukses("Please login first to continue your booking")
            txtInputEmail.setText(emailOrTelp)
        }

        btnSendForgotPassword.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The code is requested for the address in the forgot-password field, and
                // showVerifyOTP reads that same field again later.
                mPresenter?.sendVerif(txtInputEmailFP.text.toString())
            }
        })

        txtBack.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })


        txtDontHaveAccount.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                goToRegister()
            } })

        findViewById<Button>(R.id.btnSignIn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                hideSoftKeyboard()
                if(txtInputEmail.text.toString()!=""){

                    if(Patterns.EMAIL_ADDRESS.matcher(txtInputEmail.text).matches()){
                        loginTypeInput="email"
                    }else{
                        loginTypeInput="telp"
                    }
                    mPresenter?.doLogin(getEmail())

                }else{
                    Snackbar.make(v!!, "Phone Number or Email is empty", Snackbar.LENGTH_SHORT)
                        .show()
                }
            } })
        findViewById<Button>(R.id.btnSendPassword).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                hideSoftKeyboard()
                // Only the password is checked for emptiness here; the identifier and login type
                // come from the sign-in step.
                if(txtPassword.text.toString()!=""){
                    mPresenter?.doLoginPassword(getEmail(),getPassword(),loginTypeInput)
                }else{
                    Snackbar.make(v!!, "Phone Number or Email is empty", Snackbar.LENGTH_SHORT)
                        .show()
                }
            }

        })
    }
    /**
     * The chosen account comes back in onActivityResult under RC_SIGN_IN.
     */
    private fun signIn() {
        val signInIntent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Google results are matched by request code; everything else is passed to the Facebook
        // callback manager.
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else {
            // Pass the activity result back to the Facebook SDK
            Log.w("TAG", "Google sign in failed")
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * getResult throws ApiException when sign-in failed, which lands in the catch. An account
     * lacking an email or a display name is also dropped without a message, so postGoogle only
     * runs with both values.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)

            if (account != null) {
                if(account.email!=null){
                    if(account.displayName!=null){
                        postGoogle(account.email!!,account.displayName!!)
                    }
                }

            }
        } catch (e: ApiException) {
            // Sign-in failed; nothing is done
        }
    }

    /**
     * Builds and shows a new dialog on every call; the OK button has no action of its own and just
     * closes it.
     */
    fun dialogSukses( msg:String ){
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Login Authentication")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK") { _, _ -> }
        dialog.setMessage(msg)
        dialog.show()
    }

    /**
     * commit writes the identifier synchronously, so it is stored before SignInVerifyOTPActivity
     * starts; this activity is not finished and stays beneath the OTP screen.
     */
    override fun goVerifyOTP() {
        val sharedPreferences = getSharedPreferences("signInOTP", Context.MODE_PRIVATE)
        var editor = sharedPreferences.edit()
        editor.putString("emailOrTelp", getEmail())
        editor.commit()
        var intent = Intent(this,SignInVerifyOTPActivity::class.java)
        startActivity(intent)
    }

    /**
     * Opens registration on top without finishing, so going back returns to this screen.
     */
    fun goToRegister(){
        var intentRegister = Intent(this,RegisterActivity::class.java)
        startActivity(intentRegister)
    }

    /**
     * progressDialog is created in init; the safe calls make these no-ops if it is still null.
     */
    override fun loadingOn() {
        progressDialog?.setMessage("Validation...")
        progressDialog?.show()
    }

    override fun loadingOff() {
        progressDialog?.dismiss()
    }

    /**
     * Hides the keyboard only when some view has focus, because its window token is needed; with
     * no focused view nothing happens.
     */
    override fun hideSoftKeyboard() {
        val view: View? = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Stores the session and profile with synchronous commits, then uses the booking flag to
     * choose the route. If the flag is " " (no booking), the task is cleared and MainActivity
     * opens; any other value returns to the screen below.
     */
    override fun onLoginSuccess(userLogin: UserLoginResponse, myProfile: MyProfileResponse) {
        val sharedPreferenceUserLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        var editor = sharedPreferenceUserLogin.edit()
        editor.putString("userId", userLogin.userId)
        editor.putString("accessToken", userLogin.accessToken)
        editor.putString("expired", userLogin.expired)
        editor.commit()

        val sharedPreferenceUser = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        var editorUser = sharedPreferenceUser.edit()
        editorUser.putString("userId", myProfile.userId)
        editorUser.putString("name", myProfile.name)
        editorUser.putString("email", myProfile.email)
        editorUser.putString("statusEmail", myProfile.statusEmail)
        editorUser.putString("phoneNumber", myProfile.phoneNumber)
        editorUser.putString("statusPhoneNumber", myProfile.statusPhoneNumber)
        editorUser.putString("address", myProfile.address)
        editorUser.putString("birthdayPlace", myProfile.birthdayPlace)
        editorUser.putString("birthdayDate", myProfile.birthdayDate)
        editorUser.commit()
        val sharedPreferences = getSharedPreferences("authLoginBooking", Context.MODE_PRIVATE)
        val isBooking = sharedPreferences.getString("isBooking", " ")
        if(isBooking == " "){
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            detachPresenter()
            finish()
        }else{
            // Calls the superclass directly, which skips this class's panel logic in onBackPressed
            // and leaves the screen whichever panel is showing.
            super.onBackPressed()
            detachPresenter()
            finish()
        }

    }

    /**
     * Read fresh from the field on every call, so it reflects any edit made after the sign-in
     * step.
     */
    override fun getEmail(): String {
        return findViewById<TextInputEditText>(R.id.txtInputEmail).text.toString()
    }

    override fun getPassword(): String {
        return findViewById<TextInputEditText>(R.id.txtPassword).text.toString()
    }

    override fun goToPassword() {
        rlPassword.visibility =View.VISIBLE
        rlSignIn.visibility =View.INVISIBLE
        rlForgotPassword.visibility =View.INVISIBLE
    }

    override fun goToSignIn() {
        rlPassword.visibility =View.INVISIBLE
        rlSignIn.visibility =View.VISIBLE
        rlForgotPassword.visibility =View.INVISIBLE
    }



    /**
     * Shown on the root layout so it appears whichever panel is visible; tapping the action only
     * closes the snackbar.
     */
    override fun onError(msg:String) {
         Snackbar.make(swipeRefreshLogin, msg, Snackbar.LENGTH_SHORT)
             .setAction("TUTUP") { }.show()

    }



    /**
     * Back first returns from the password or forgot-password panel to the sign-in panel; only
     * from the sign-in panel does it leave the activity.
     */
    override fun onBackPressed() {
        if(rlForgotPassword.visibility ==View.VISIBLE || rlPassword.visibility ==View.VISIBLE)
        {

            rlSignIn.visibility =View.VISIBLE
            rlForgotPassword.visibility =View.INVISIBLE
            rlPassword.visibility =View.INVISIBLE
        }else
        {
            super.onBackPressed()
        }

    }

    override fun attachPresenter(presenter: SignInContract.Presenter) {
        mPresenter=presenter
    }
    /**
     * Can run twice, after a login and again in onDestroy; by the second call mPresenter is
     * already null, so the presenter's onDestroy is not repeated.
     */
    override fun detachPresenter() {
        dialog?.dismiss()
        mPresenter?.onDestroy()
        mPresenter=null
    }

    override fun onDestroy() {
        detachPresenter()
        super.onDestroy()
    }

    override fun showProgress() {
        loadingOn()
    }

    override fun hideProgress() {
        loadingOff()
    }
    /**
     * Same as dialogSukses apart from the title.
     */
    override fun dialogError( msg:String ){
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Warning")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK") { _, _ -> }
        dialog.setMessage(msg)
        dialog.show()
    }
    override fun dialogSuccess(msg: String) {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Success")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK") { _, _ -> }
        dialog.setMessage(msg)
        dialog.show()
    }
    /**
     * The button is looked up on the dialog after show(), once its views exist. The OTP is sent
     * with the forgot-password email, and the dialog closes without waiting for the result.
     */
    override fun showVerifyOTP() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.verify_otp_dialog, null)
        val alertDialog = androidx.appcompat.app.AlertDialog.Builder(this)
            .setView(dialogView)
            .setTitle(R.string.TX_VERIFY_OTP)
            .show()
        alertDialog.findViewById<Button>(R.id.btnVerify)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var otp = dialogView.findViewById<EditText>(R.id.txtOTP)
                otpReset = otp.text.toString()
                mPresenter?.verifyOTP(txtInputEmailFP.text.toString(),otpReset)
                alertDialog.dismiss()
            }

        })
    }



    /**
     * Sends both password fields exactly as typed, together with userId and the OTP kept from
     * showVerifyOTP; nothing is compared here, and the dialog closes at once.
     */
    override fun showChangePassword(userId:String) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.reset_password, null)
        val alertDialog = androidx.appcompat.app.AlertDialog.Builder(this)
            .setView(dialogView)
            .setTitle(R.string.TX_CHANGE_PASSWORD)
            .show()
        alertDialog.findViewById<Button>(R.id.btnVerify)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var password        = dialogView.findViewById<EditText>(R.id.txtPassword).text.toString()
                var conFirmPassword = dialogView.findViewById<EditText>(R.id.txtConfirmPassword).text.toString()
                mPresenter?.resetPassword(userId,otpReset,password,conFirmPassword)
                alertDialog.dismiss()

            }

        })
    }



    /**
     * Builds the same JSON shape as postGoogle but with the Facebook flag, then hands the body and
     * an empty response holder to PostFacebookBlock on an IO coroutine.
     */
    @Throws(JSONException::class)
    fun postFacebook(email:String,name:String){
        val jsonBody = JSONObject()
        jsonBody.put("validationFbFromFe", true)
        jsonBody.put("email", email)
        jsonBody.put("name", name)
        val mediaType: MediaType? = "application/json".toMediaTypeOrNull()
        val body: RequestBody = jsonBody.toString().toRequestBody(mediaType)
        val response = Ref.ObjectRef<Response<PasswordResponse>?>()
        GlobalScope.launch(Dispatchers.IO) {
            PostFacebookBlock(this@SignInActivity, response,body).execute()
        }
    }

    fun postGoogle(email:String,name:String){
        val jsonBody = JSONObject()
        jsonBody.put("validationGoogleFromFe", true)
        jsonBody.put("email", email)
        jsonBody.put("name", name)
        val mediaType: MediaType? = "application/json".toMediaTypeOrNull()
        val body: RequestBody = jsonBody.toString().toRequestBody(mediaType)
        val response = Ref.ObjectRef<Response<PasswordResponse>>()
        GlobalScope.launch(Dispatchers.IO) {
            postGoogle(response,body)
        }
    }

    /**
     * Writes the response into responseRef inside the timeout, then reads it on the main thread,
     * because onError and starting an activity touch the UI.
     */
    suspend fun postGoogle(responseRef: Ref.ObjectRef<Response<PasswordResponse>>, requestBody: RequestBody) {
        // Gives up on the request after 50 seconds, leaving the response unset
        withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
            try {
                // A thrown exception is only logged, which also leaves responseRef empty.
                responseRef.element = api.postGoogle(requestBody)
            } catch (e: Exception) {
                Log.d(TAG, "catch postGoogle: ${e.message}")
            }
        }

        withContext(Dispatchers.Main) {
            // Worked case: after a timeout or exception, element is null and the chain yields
            // null. null.toString() gives "null", which fails the "000" test and leads to onError
            // with the fallback message.
            val statusCode = responseRef.element?.body()?.status?.statusCode.toString()
            Log.e("TAG", "Status Code : $statusCode")
            if(statusCode == "000") {
            withContext(Dispatchers.Main) {
                val userLoginResponse = UserLoginResponse().apply {
                    // A missing field but expired becomes the string "null" rather than an empty value, so
                    // readers of these objects cannot tell absent fields by null checks.
                    userId = responseRef.element?.body()?.payload?.userLogin?.userId.toString()
                    accessToken = responseRef.element?.body()?.payload?.userLogin?.accessToken.toString()
                    expired = responseRef.element?.body()?.payload?.userLogin?.expired
                }
                val myProfileResponse = MyProfileResponse().apply {
                    userId = responseRef.element?.body()?.payload?.myProfile?.userId.toString()
                    name = responseRef.element?.body()?.payload?.myProfile?.name.toString()
                    email = responseRef.element?.body()?.payload?.myProfile?.email.toString()
                    statusEmail = responseRef.element?.body()?.payload?.myProfile?.statusEmail.toString()
                    phoneNumber = responseRef.element?.body()?.payload?.myProfile?.phoneNumber.toString()
                    statusPhoneNumber =responseRef.element?.body()?.payload?.myProfile?.statusPhoneNumber.toString()
                    address = responseRef.element?.body()?.payload?.myProfile?.address.toString()
                    birthdayPlace = responseRef.element?.body()?.payload?.myProfile?.birthdayPlace.toString()
                    birthdayDate = responseRef.element?.body()?.payload?.myProfile?.birthdayDate.toString()
                }
                onLoginSuccessAPI(userLoginResponse,myProfileResponse)
            }
        }else {
            withContext(Dispatchers.Main) {
                // The server's statusDesc is shown when a body arrived; the fixed message covers a
                // missing response or body.
                onError(responseRef.element?.body()?.status?.statusDesc ?: "Can't connect to the server. Please try again")
            }
        }
        }
    }

    /**
     * Stores the same keys as onLoginSuccess but ignores the booking flag and always opens
     * MainActivity. The CLEAR_TASK and NEW_TASK flags remove this activity from the task even
     * without finish().
     */
    fun onLoginSuccessAPI(userLogin: UserLoginResponse, myProfile: MyProfileResponse) {
        val sharedPreferenceUserLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        var editor = sharedPreferenceUserLogin.edit()
        editor.putString("userId", userLogin.userId)
        editor.putString("accessToken", userLogin.accessToken)
        editor.putString("expired", userLogin.expired)
        editor.commit()

        val sharedPreferenceUser = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        var editorUser = sharedPreferenceUser.edit()
        editorUser.putString("userId", myProfile.userId)
        editorUser.putString("name", myProfile.name)
        editorUser.putString("email", myProfile.email)
        editorUser.putString("statusEmail", myProfile.statusEmail)
        editorUser.putString("phoneNumber", myProfile.phoneNumber)
        editorUser.putString("statusPhoneNumber", myProfile.statusPhoneNumber)
        editorUser.putString("address", myProfile.address)
        editorUser.putString("birthdayPlace", myProfile.birthdayPlace)
        editorUser.putString("birthdayDate", myProfile.birthdayDate)
        editorUser.commit()

        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)

    }
}
