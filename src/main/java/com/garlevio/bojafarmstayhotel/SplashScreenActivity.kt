/*
 * Shows a splash screen whose background and titles come from a remote mobile config, then hands
 * off to the next screen. onCreate hides the root layout and starts getMobileConfig on a
 * background coroutine. It then either routes straight to a screen chosen by a notification
 * "payload" extra, or starts a countdown that animates the logo and opens MainActivity on its
 * sixth tick. getMobileConfig fetches the config under a timeout and, back on the main thread,
 * loads the splash image, fills the three title views and saves the payload fields to the
 * "mobileConfig" preferences for other screens.
 */
package com.garlevio.bojafarmstayhotel

import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.login.PasswordResponse
import com.garlevio.bojafarmstayhotel.ui.chat.socketIO.ChatSocketIOActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.myrequest.MyRequestActivity
import com.garlevio.bojafarmstayhotel.util.Constants

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import retrofit2.Response

class SplashScreenActivity : AppCompatActivity() {
    private lateinit var btnSplash: ImageView
    /**
     * Counts timer ticks; each value from 1 to 6 picks one step of the splash sequence in onTick.
     */
    var counter = 0
    /**
     * Kept so onDestroy can cancel the countdown.
     */
    private var timeCounter: CountDownTimer? = null
    lateinit var rlRoot : RelativeLayout

    lateinit var title_preparing: TextView
    lateinit var title_in_hotel: TextView
    lateinit var title_experience: TextView

    val api: ApiService = ApiFactory.apiService

    /**
     * Runs at construction, before onCreate, so instance is already set when the timer callbacks
     * call applicationContext(); each newly built splash activity overwrites it.
     */
    init {
        instance = this
    }

    companion object {
        private var instance: SplashScreenActivity? = null
        /**
         * Returns the application context of the last constructed splash activity and throws
         * NullPointerException if none has been constructed yet.
         */
        fun applicationContext(): Context {
            return instance!!.applicationContext
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        btnSplash = findViewById(R.id.btnSplash)
        rlRoot = findViewById(R.id.rlRoot)

        title_preparing = findViewById(R.id.title_preparing)
        title_in_hotel = findViewById(R.id.title_in_hotel)
        title_experience = findViewById(R.id.title_experience)

        // The root stays hidden until the config request either supplies a background image or
        // fails, so the layout's default look does not flash first.
        rlRoot.visibility = View.GONE
        getMobileConfig()

        // Route to a screen according to the notification payload
        val extras = intent.extras
        if (extras != null) {
            val keys = extras.keySet()

            val iterator = keys.iterator()
            while (iterator.hasNext()) {
                val key: String = iterator.next()

                // The value is read as an untyped bundle entry, so the string comparisons below
                // match only a String; an Int 1, for example, equals none of them and falls to the
                // last branch.
                val value = if (intent.extras != null) intent.extras?.get(key) else null

                if (key.equals("payload")) {
                    val preferenceManager = this.getSharedPreferences(
                        "directReservation", Context.MODE_PRIVATE
                    )
                    val editor = preferenceManager.edit()
                    // This apply is Kotlin's scope function, not SharedPreferences.apply; the
                    // write happens at the synchronous commit below, before the routed screen
                    // starts.
                    editor.apply {
                        putString(
                            "direct", "activeTrips"
                        )
                    }
                    editor.commit()

                    // Every payload notification marks "activeTrips" first; then, for example, "6"
                    // opens MainActivity, "4" opens MyRequestActivity, and anything else,
                    // including "7" or a null value, opens ChatSocketIOActivity.
                    if (value == "1" || value == "2" || value == "6" || value == "8" || value == "10"){
                        Log.d("TAG", "Splash Screen DATA - Key: $key Value: $value")

                        val i = Intent(this, MainActivity::class.java)
                        // NEW_TASK with CLEAR_TASK empties the current task, so Back cannot return
                        // to the splash.
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(i)

                    }else if (value == "3" || value == "4" || value == "5"){
                        Log.d("TAG", "Splash Screen DATA - Key: $key Value: $value")

                        val i = Intent(this, MyRequestActivity::class.java)
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(i)

                    }else{
                        Log.d("TAG", "Splash Screen DATA - Key: $key Value: $value")
                        val i = Intent(this, ChatSocketIOActivity::class.java)
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(i)
                    }
                }
            }
        }

        // A notification route starts no timer, so goToHome does not replace the routed screen.
        if (extras?.containsKey("payload") != true) startTimeCounter()
    }

    fun getMobileConfig() {
        // Shared between the IO block and the main-thread block; it stays null if the call throws
        // or times out.
        var response: Response<*>? = null

        GlobalScope.launch(Dispatchers.IO) {

            withContext(Dispatchers.Main) {
            }
            // A timeout cancels the call and leaves response null without any log line, unlike an
            // exception, which is caught and logged below.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response =
                        api.loadMobileConfig()
                } catch (e: Exception) {
                    Log.d(TAG, "catch getNotificationList: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                // The cast accepts null, so a missing body flows through as a null configRes
                // instead of failing.
                val configRes = response?.body() as PasswordResponse?

                val api_status_code: String = configRes?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : $api_status_code")

                // toString on a missing status yields "null", so a failed request or empty body
                // takes the else branch; only the code "000" applies the config.
                if (api_status_code == "000") {

                    withContext(Dispatchers.Main) {
                        // The root becomes visible here only once the image is ready, so in this
                        // branch a failed image load leaves the layout hidden until the timer
                        // opens home.
                        Glide.with(applicationContext)
                            .load(configRes?.payload?.splashScreen)
                            .into(object : CustomTarget<Drawable>() {
                                override fun onResourceReady(
                                    resource: Drawable,
                                    transition: Transition<in Drawable>?
                                ) {
                                    rlRoot.setBackground(resource)
                                    rlRoot.visibility = View.VISIBLE
                                }
                                override fun onLoadCleared(placeholder: Drawable?) {
                                    TODO("Not yet implemented")
                                }
                            })
                    }

                    // A null field passed to setText shows empty text rather than failing.
                    title_preparing.setText(configRes?.payload?.splashScreenTitle)

                    title_in_hotel.setText(configRes?.payload?.splashScreenSubtitle)

                    title_experience.setText(configRes?.payload?.splashScrenDescription)

                    val preferenceManager = this@SplashScreenActivity.getSharedPreferences(
                        "mobileConfig",
                        Context.MODE_PRIVATE
                    )
                    val editor = preferenceManager.edit()

                    // putString with a null value removes that key, so fields missing from the
                    // payload clear any earlier stored value.
                    editor.apply {
                        putString(
                            "hotelId",
                            configRes?.payload?.hotelId
                        )
                        putString(
                            "splashScreen",
                            configRes?.payload?.splashScreen
                        )
                        putString(
                            "homeBg",
                            configRes?.payload?.homeBg
                        )
                        putString(
                            "homeTitle",
                            configRes?.payload?.homeTitle
                        )
                        putString(
                            "homeSubtitle",
                            configRes?.payload?.homeSubtitle
                        )
                        putString(
                            "signInBanner",
                            configRes?.payload?.signInBanner
                        )
                        putString(
                            "splashScreenTitle",
                            configRes?.payload?.splashScreenTitle
                        )
                        putString(
                            "registerBg",
                            configRes?.payload?.registerBg
                        )
                        putString(
                            "otpBg",
                            configRes?.payload?.otpBg
                        )
                        putString(
                            "homeDescription",
                            configRes?.payload?.homeDescription
                        )
                        putString(
                            "signupBgImg",
                            configRes?.payload?.signupBgImg
                        )
                    }
                    // commit writes synchronously on the main thread, so the values are stored
                    // before the timer can open home.
                    editor.commit()

                } else {
                    // Any other status shows the layout with its default background and titles.
                    rlRoot.visibility = View.VISIBLE
                }
            }
        }
    }

    fun startTimeCounter() {
       // The total is 50000 ms at 1000 ms per tick; the first onTick fires right at start, so tick
       // 6 and goToHome come about five seconds in.
       timeCounter = object : CountDownTimer(50000,1000) {
           override fun onTick(millisUntilFinished: Long) {
               counter++
               if (counter == 1){
                   // Ticks 1 to 4 alternate zoom_in and zoom_out on the logo, and tick 5 plays
                   // zoom_in_full before home opens.
                   btnSplash.startAnimation(AnimationUtils.loadAnimation(applicationContext(), R.anim.zoom_in));
               }
               if (counter == 2){
                   btnSplash.startAnimation(AnimationUtils.loadAnimation(applicationContext(), R.anim.zoom_out));

               }
               if (counter == 3){
                   btnSplash.startAnimation(AnimationUtils.loadAnimation(applicationContext(), R.anim.zoom_in));

               }
               if (counter == 4){
                   btnSplash.startAnimation(AnimationUtils.loadAnimation(applicationContext(), R.anim.zoom_out));

               }
               if (counter == 5){
                   btnSplash.startAnimation(AnimationUtils.loadAnimation(applicationContext(), R.anim.zoom_in_full));

               }
               if (counter == 6){
                   // Ticks after the sixth match no branch, so home is opened once; leaving the
                   // splash earlier cancels the timer (onDestroy).
                   goToHome()
               }
           }
           // Left empty, so the remaining ticks after the sixth do nothing and the countdown
           // expires silently.
           override fun onFinish() {
           }
       }.start()
    }

    override fun onDestroy() {
        // The cancel happens before super.onDestroy so no pending tick can start MainActivity from
        // a destroyed splash.
        timeCounter?.cancel()
        super.onDestroy()
    }

    /**
     * The same task-clearing flags as the notification routes remove the splash from the back
     * stack without calling finish.
     */
    fun goToHome() {
        val i = Intent(this, MainActivity::class.java)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(i)
    }
}
