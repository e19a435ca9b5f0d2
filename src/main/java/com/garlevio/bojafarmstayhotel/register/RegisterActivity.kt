/*
 * Drives a phone-number sign-up flow through three stacked panels: number entry, OTP entry and
 * profile details, with only one visible at a time. Button handlers check the form input locally,
 * then hand the work to a RegisterContract.Presenter, which calls back through the View methods
 * here to switch panels, show dialogs, toggle progress or finish with autoLogin. Google and
 * Facebook sign-in run alongside this flow, and their results are posted as JSON on an IO
 * coroutine. A successful login stores the tokens and profile in SharedPreferences and replaces
 * the task with MainActivity.
 */
package com.garlevio.bojafarmstayhotel.register

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garlevio.bojafarmstayhotel.BaseActivity
import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.login.MyProfileResponse
import com.garlevio.bojafarmstayhotel.model.login.UserLoginResponse
import com.garlevio.bojafarmstayhotel.signin.SignInActivity
import com.garlevio.bojafarmstayhotel.ui.register.RegisterContract
import com.garlevio.bojafarmstayhotel.ui.register.RegisterPresenter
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
import com.google.firebase.auth.FirebaseAuth

import java.util.Arrays

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kotlin.jvm.internal.Ref

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Response

/**
 * Acts as the View half of RegisterContract; the presenter reads the form through the get* methods
 * and steers the screen through the go* and dialog methods.
 */
class RegisterActivity : BaseActivity(), RegisterContract.View {

    private lateinit var btnRegister : Button
    private lateinit var btnOTP : Button
    private lateinit var btnSaveBiodata : Button
    private lateinit var auth: FirebaseAuth
    private lateinit var rlRegistration : LinearLayout
    private lateinit var rlOTP: LinearLayout
    private lateinit var rlBiodata: LinearLayout
    /**
     * Stays null until init runs, so loadingOn and loadingOff do nothing if they are called before
     * that.
     */
    private var progressDialog : ProgressDialog? = null
    private lateinit var cbPrivacy: CheckBox
    private lateinit var txtPrivacy: TextView

    private lateinit var txtInputPN : EditText
    private lateinit var txtInputOTP : EditText
    private lateinit var txtInputFullname : EditText
    private lateinit var txtInputEmail : EditText
    private lateinit var txtInputPassword : EditText
    private lateinit var txtInputConfirmPassword : EditText
    private lateinit var txtHaveAccount : TextView
    private lateinit var txtResendOTP : TextView
    /**
     * Set in onCreate and cleared in detachPresenter, so any click or callback after destroy
     * reaches a null presenter and does nothing.
     */
    private var mPresenter: RegisterContract.Presenter? = null
    private var dialog: AlertDialog? = null

    /**
     * Gates the resend link: it starts false and becomes true only when a countdown from
     * runTimerResendOTP finishes, so resending is refused until one full countdown has run.
     */
    var statusSendOTP = false
    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var callbackManager: CallbackManager
    var phoneNumberChangePassword ="";

    companion object {
        /**
         * Clears the whole task before opening MainActivity, so Back from there cannot return to
         * registration.
         */
        fun getLaunchIntent(from: Context) = Intent(from, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    /**
     * Request code passed to startActivityForResult for Google sign-in; onActivityResult matches
     * on it to tell Google results from Facebook ones.
     */
    private var RC_SIGN_IN: Int = 0

    val api: ApiService = ApiFactory.apiService
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        // The presenter must be attached before init wires the click handlers, since those
        // handlers call mPresenter.
        attachPresenter(RegisterPresenter(this))

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID")
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(this, gso)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS)

        auth = FirebaseAuth.getInstance()
        init()

        // Clears any Google account the client remembers, so tapping the Google button shows the
        // account chooser again instead of silently reusing the last choice.
        googleSignInClient.signOut()
    }

    public override fun onStart() {
        super.onStart()
        // Check if user is signed in (non-null) and update UI accordingly.
        val currentUser = FirebaseAuth.getInstance().currentUser
        // A Firebase user already present skips registration entirely and goes to MainActivity
        // with a cleared task.
        if (currentUser != null) {
            startActivity(getLaunchIntent(this))
            finish()
        }
    }

    /**
     * Binds every view and installs all listeners, so each lateinit view field is only usable
     * after this runs inside onCreate.
     */
    private fun init(){
        progressDialog = ProgressDialog(this);
        btnRegister = findViewById(R.id.btnRegister)
        btnOTP = findViewById(R.id.btnSendOTP)
        rlRegistration = findViewById(R.id.rlRegistration)
        rlOTP = findViewById(R.id.rlOTP)
        rlBiodata = findViewById(R.id.rlBiodata)

        txtInputPN = findViewById(R.id.txtInputPN)
        txtInputOTP = findViewById(R.id.txtInputOTP)
        txtInputFullname = findViewById(R.id.txtInputFullname)
        txtInputEmail = findViewById(R.id.txtInputEmail)
        txtInputPassword = findViewById(R.id.txtInputPassword)
        txtInputConfirmPassword = findViewById(R.id.txtInputConfirmPassword)
        txtResendOTP = findViewById(R.id.txtResendOTP)
        txtHaveAccount = findViewById(R.id.txtHaveAccount)
        btnSaveBiodata = findViewById(R.id.btnSaveBiodata)
        cbPrivacy = findViewById(R.id.cbPrivacy)
        txtPrivacy = findViewById(R.id.txtPrivacy)
        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels
        Log.e("TAG", "WIDHT : "+width)
        txtHaveAccount.setOnClickListener {
            startActivity(Intent(this,SignInActivity::class.java))
        }

        // "-" is the default for a missing key; any other stored value is treated as a URL for the
        // registration panel background.
        val sharedPref = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val urlRegisterBackground = sharedPref.getString("registerBg", "-")
        if(urlRegisterBackground != "-"){
            // A CustomTarget is used because the image goes to a layout background, not an
            // ImageView.
            Glide.with(this).load(urlRegisterBackground).into(object : CustomTarget<Drawable>(){
                // When Glide clears the loaded drawable, the bundled example_room image takes its
                // place so the panel never keeps a recycled drawable.
                override fun onLoadCleared(placeholder: Drawable?) {
                    rlRegistration.setBackgroundResource(R.mipmap.example_room)
                }
                override fun onResourceReady(resource : Drawable , transition : Transition<in Drawable>?){
                    rlRegistration.background = resource
                }
            })

        }



        // The colour only signals state; the real gate is the isChecked test in the register click
        // handler below.
        cbPrivacy.setOnCheckedChangeListener { compoundButton, isChecked ->
            Log.e("TAG","CHECKED = "+isChecked)
            if(isChecked){
                btnRegister.setBackgroundColor(Color.parseColor("#FF039BE5"))
            }else{
                btnRegister.setBackgroundColor(Color.parseColor("#808080"))
            }
        }
        // Makes links inside the privacy text respond to taps.
        txtPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        val btnFacebook = findViewById<LoginButton>(R.id.loginFb)
        callbackManager = CallbackManager.Factory.create()
        btnFacebook.permissions = Arrays.asList("email","public_profile")
        // Facebook results come back through onActivityResult, which forwards them to
        // callbackManager so this callback is invoked.
        btnFacebook.registerCallback(callbackManager, RegisterFacebookCallback(this))

        val btnGmail = findViewById<ImageButton>(R.id.loginGmail)
        btnGmail.setOnClickListener { signIn() }

        // With the privacy box unchecked, a tap does nothing at all: no message and no keyboard
        // hiding.
        btnRegister.setOnClickListener { view ->
            // pengecekan bahwa telah mencontreng
            if (cbPrivacy.isChecked){
                if(!txtInputPN.text.toString().isNullOrEmpty()){
                    // Accepts 10 to 15 characters; for example "081234567" (9) and a 16-character
                    // entry both get the error dialog, while "0812345678" (10) goes to the
                    // presenter.
                    if(txtInputPN.text.length>9){
                        if(txtInputPN.text.length>15){
                            dialogError("Invalid Phone Number, please check again")
                        }else{
                            mPresenter?.doRegisterPhoneNumber(getPhoneNumber())
                        }
                    }else{
                        dialogError("Invalid Phone Number, please check again")
                    }
                }else{
                    Snackbar.make(view,"Phone Number is empty", Snackbar.LENGTH_SHORT).show()
                }
                hideSoftKeyboard()
            }
        }

        // Sends the OTP together with the number still held in the first panel's field, since that
        // panel is only hidden, not cleared.
        btnOTP.setOnClickListener {view ->
            if(!txtInputOTP.text.toString().isNullOrEmpty()){
                mPresenter?.doVerifyOTP(getOTP(), getPhoneNumber())
            }else{
                Snackbar.make(view,"OTP is empty", Snackbar.LENGTH_SHORT).show()
            }
            hideSoftKeyboard()
        }

        txtResendOTP.setOnClickListener {view ->
            if(statusSendOTP){
                if (!getPhoneNumber().isNullOrEmpty()){
                    mPresenter?.resendOTP(getPhoneNumber())
                    statusSendOTP = false
                    runTimerResendOTP()
                    txtResendOTP
                }else{
                    Snackbar.make(view,"Phone number is empty", Snackbar.LENGTH_SHORT).show()
                }
            }else{
                Snackbar.make(view,"Please waiting for the right time", Snackbar.LENGTH_SHORT).show()
            }
            hideSoftKeyboard()
        }

        // Checks run in order and stop at the first failure: full name, password, confirmation,
        // password match, then email format.
        btnSaveBiodata.setOnClickListener { view ->
            if(txtInputFullname.text.toString().isNullOrEmpty()){
                Snackbar.make(view,"Fullname is empty", Snackbar.LENGTH_SHORT).show()
            }else if(txtInputPassword.text.toString().isNullOrEmpty()){
                Snackbar.make(view,"Password is empty", Snackbar.LENGTH_SHORT).show()
            }else if(txtInputConfirmPassword.text.toString().isNullOrEmpty()){
                Snackbar.make(view,"Confirm Password is empty", Snackbar.LENGTH_SHORT).show()
            }else if(getPassword() != txtInputConfirmPassword.text.toString()){
                Snackbar.make(view,"Your password not match",Snackbar.LENGTH_SHORT).show()
            }else if(!txtInputEmail.text.toString().isNullOrEmpty()){
                if (Patterns.EMAIL_ADDRESS.matcher(txtInputEmail.text).matches()) {
                    mPresenter?.doCreateUser(getPhoneNumber(), getFullname(), getEmail(), getPassword(), getConfirmPassword())
                }else{
                    Snackbar.make(view,"Invalid email format", Snackbar.LENGTH_SHORT).show()
                }
            }else{
                // An empty email reaches doCreateUser as an empty string.
                mPresenter?.doCreateUser(getPhoneNumber(), getFullname(), getEmail(), getPassword(), getConfirmPassword())
            }
            hideSoftKeyboard()
        }

    }

    private fun signIn() {
        val signInIntent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Counts down from 60 once per second; since timer is decremented before display, the first
     * tick shows "Resend OTP (59)".
     */
    override fun runTimerResendOTP(){
        var timer = 60
        object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timer--
                txtResendOTP.setText("Resend OTP ("+timer+")")
                // Re-asserted on every tick so the link stays disabled for the whole countdown.
                statusSendOTP = false
            }

            /**
             * Ends the countdown by re-enabling resend and turning the link orange.
             */
            override fun onFinish() {
                txtResendOTP.setText("Resend OTP")
                txtResendOTP.setTextColor(resources.getColor(R.color.flatorange))
                statusSendOTP = true
            }
        }.start()
    }

    /**
     * Clears the task so the registration screens are gone once the sign-in screen opens.
     */
    override fun goSignIn() {
        val intent = Intent(this,SignInActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Lets the presenter end registration by logging the new user straight in through the same
     * path used after social sign-in.
     */
    override fun autoLogin(userlogin : UserLoginResponse, profile: MyProfileResponse){
        onLoginSuccess(userlogin, profile)
    }
    /**
     * Each go* method sets all three panels, keeping exactly one visible.
     */
    override fun goToCreateUser() {
        rlRegistration.visibility = View.GONE
        rlOTP.visibility = View.GONE
        rlBiodata.visibility = View.VISIBLE
    }
    override fun goToOTP() {
        rlRegistration.visibility = View.GONE
        rlOTP.visibility = View.VISIBLE
        rlBiodata.visibility = View.GONE
    }

    /**
     * These getters read the live text of the fields each time, so the presenter always sees what
     * is on screen at the moment of the call.
     */
    override fun getFullname(): String {
        return txtInputFullname.text.toString()
    }
    override fun getEmail(): String {
        return txtInputEmail.text.toString()
    }
    override fun getPassword(): String {
        return txtInputPassword.text.toString()
    }
    override fun getConfirmPassword(): String {
        return txtInputConfirmPassword.text.toString()
    }
    override fun getPhoneNumber(): String {
        return txtInputPN.text.toString()
    }
    override fun getOTP(): String {
        return txtInputOTP.text.toString()
    }

    /**
     * Back steps through the panels in reverse, profile to OTP to number entry, and leaves the
     * activity only from the number panel.
     */
    override fun onBackPressed() {
        if(rlBiodata.visibility == View.VISIBLE){
            rlOTP.visibility = View.VISIBLE
            rlBiodata.visibility = View.GONE
            rlRegistration.visibility = View.GONE
        }else if(rlOTP.visibility == View.VISIBLE){
            rlOTP.visibility = View.GONE
            rlBiodata.visibility = View.GONE
            rlRegistration.visibility = View.VISIBLE
        }else{
            super.onBackPressed()
        }
    }

    /**
     * Same layout as dialogError apart from the title; both dismiss on OK and keep no reference to
     * the dialog.
     */
    override fun dialogSukses(msg : String){
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Success")
        alertDialog.setIcon(R.mipmap.ic_dip)
        alertDialog.setPositiveButton("OK") { dialogInterface, _ -> dialogInterface.dismiss() }
        alertDialog.setMessage(msg)
        alertDialog.show()
    }
    override fun dialogError(msg : String){
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Warning")
        alertDialog.setIcon(R.mipmap.ic_dip)
        alertDialog.setPositiveButton("OK") { dialogInterface, _ -> dialogInterface.dismiss() }
        alertDialog.setMessage(msg)
        alertDialog.show()
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    override fun hideSoftKeyboard() {
        currentFocus?.let {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    /**
     * The Snackbar stays until its action is tapped; the empty action body still dismisses it, as
     * Snackbar does on any action click.
     */
    override fun onError(msg: String) {
        Snackbar.make(findViewById<RelativeLayout>(R.id.swipeRefreshLogin), msg, Snackbar.LENGTH_INDEFINITE)
            .setAction("TUTUP") { }
            .show()
    }

    override fun attachPresenter(presenter: RegisterContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Runs from onDestroy: closes any open dialog, lets the presenter release its own work, then
     * drops the reference.
     */
    override fun detachPresenter() {
        dialog?.dismiss()
        mPresenter?.onDestroy()
        mPresenter = null
    }

    override fun onDestroy() {
        detachPresenter()
        super.onDestroy()
    }

    /**
     * Presenter progress calls go through the same "Sending..." dialog as loadingOn and
     * loadingOff.
     */
    override fun showProgress() = loadingOn()

    override fun hideProgress() = loadingOff()
    override fun loadingOn() {
        progressDialog?.setMessage("Sending...");
        progressDialog?.show()
    }

    override fun loadingOff() {
        progressDialog?.dismiss();
    }

    /**
     * Google results are matched by RC_SIGN_IN; every other request code is handed to the Facebook
     * CallbackManager.
     */
    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }else{
            Log.w("TAG", "Google sign in failed")
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }
    /**
     * getResult throws ApiException when sign-in failed or was cancelled; the catch swallows it,
     * so the user sees no message.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            if (account != null) {
                // Posts only when Google returned both an email and a display name; if either is
                // null nothing is sent.
                account.email?.let { email -> account.displayName?.let { name -> postGoogle(email, name) } }
            }
        } catch (e: ApiException) {
        }
    }

    /**
     * Builds a JSON body with a Facebook marker flag plus email and name, then sends it off the
     * main thread.
     */
    fun postFacebook( email: String,  name: String) {
        val json = JSONObject()
        json.put("validationFbFromFe",true)
        json.put("email",  email)
        json.put("name",  name)

        var registerRequestBody = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
        // Empty holder handed to the request function to receive its response.
        val response = Ref.ObjectRef<Response<*>?>()

        // GlobalScope ties the request to the process rather than this activity, so it keeps
        // running after the activity is destroyed.
        GlobalScope.launch(Dispatchers.IO) {
            postFacebookRequest(response, registerRequestBody)
        }
    }

    /**
     * Mirrors postFacebook, except that the body carries the Google marker flag and goes to
     * sendPostGoogle.
     */
    fun postGoogle( email: String,  name: String) {
        val json = JSONObject()
        json.put("validationGoogleFromFe",true)
        json.put("email",  email)
        json.put("name",  name)

        var registerRequestBody = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
        val response = Ref.ObjectRef<Response<*>?>()


        GlobalScope.launch(Dispatchers.IO) {
            sendPostGoogle(response, registerRequestBody)
        }
    }

    /**
     * Writes the login tokens and profile into two preference files before opening MainActivity.
     */
    fun onLoginSuccess(userLogin : UserLoginResponse, myProfile: MyProfileResponse){
        val userLoginPref = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val userLoginPrefEdit = userLoginPref.edit()
        userLoginPrefEdit.putString("userId",userLogin.userId)
        userLoginPrefEdit.putString("accessToken",userLogin.accessToken)
        userLoginPrefEdit.putString("expired",userLogin.expired)
        // commit writes synchronously, so the stored session is on disk before MainActivity starts
        // and reads it.
        userLoginPrefEdit.commit()

        val myProfilePref = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        val myProfilePrefEdit = myProfilePref.edit()
        myProfilePrefEdit.putString("userId",myProfile.userId)
        myProfilePrefEdit.putString("name",myProfile.name)
        myProfilePrefEdit.putString("email",myProfile.email)
        myProfilePrefEdit.putString("statusEmail",myProfile.statusEmail)
        myProfilePrefEdit.putString("phoneNumber",myProfile.phoneNumber)
        myProfilePrefEdit.putString("statusPhoneNumber",myProfile.statusPhoneNumber)
        myProfilePrefEdit.putString("address",myProfile.address)
        myProfilePrefEdit.putString("birthdayPlace",myProfile.birthdayPlace)
        myProfilePrefEdit.putString("birthdayDate",myProfile.birthdayDate)
        myProfilePrefEdit.commit()

        val intent = Intent(this@RegisterActivity, MainActivity::class.java)
        // Clearing the task removes this activity as well, so it is not finished separately.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }


}
