/*
 * Hosts the app's bottom-navigation shell. On start it compares a stored login expiry with the
 * clock to decide whether the Trips and Account tabs show their real screens or sign-in screens,
 * then swaps fragments into one container as tabs are tapped. While the saved login is still
 * valid, it fetches the Firebase messaging token and posts it to the server through the shared API
 * service, with the user id and a UTC timestamp, and shows a warning dialog on any non-success
 * status. A one-shot flag in the directReservation preferences can open the Trips tab first, and
 * init clears that flag on every start.
 */
package com.garlevio.bojafarmstayhotel

import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.garlevio.bojafarmstayhotel.account.AccountFragment
import com.garlevio.bojafarmstayhotel.auth.AuthFragment
import com.garlevio.bojafarmstayhotel.auth.AuthFragmentTrips
import com.garlevio.bojafarmstayhotel.book.BookFragment
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.service.DetailUpComingResponse
import com.garlevio.bojafarmstayhotel.trips.TripsFragment
import com.garlevio.bojafarmstayhotel.util.Constants
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

/**
 * The five fragments are created once per init call and reused on every tab tap, so switching tabs
 * replaces the container content and never builds a new fragment.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var bottomNavigationView: BottomNavigationView

    /**
     * Taken from ApiFactory when the activity is constructed; saveTokenUser calls it on the IO
     * dispatcher.
     */
    val api: ApiService = ApiFactory.apiService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        init()
    }

    fun init() {
        bottomNavigationView = findViewById(R.id.bottomNavigationView)
        bottomNavigationView.background = null
        val bookFragment = BookFragment()
        val tripsFragment = TripsFragment()
        val accountFragment = AccountFragment()
        val authFragment = AuthFragment()
        val authFragmentTrips  = AuthFragmentTrips()

        // Decided once here and captured by the tab listeners below, so a login state that changes
        // later reaches the tabs only when init runs again.
        var authLogin = false

        val userLogin: SharedPreferences =
            getSharedPreferences("userLogin", Context.MODE_PRIVATE)

        // A single space is the default, so a missing key takes the else branch and counts as
        // logged out.
        val date: String? = userLogin.getString("expired", " ")
        if (date != " ") {
            val now = System.currentTimeMillis()
            // The stored expiry is parsed in the device's default time zone, and login counts only
            // while the current epoch millis are strictly before it.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val expiredDate = formatter.parse(date.toString())

            if (now < expiredDate.time) {
                authLogin = true
                // Registration runs only for a valid session, because the request needs the saved
                // access token.
                registerToken()
            } else {
                authLogin = false
            }
        } else {
            authLogin = false
        }

        Log.e("TAG","◤◢◤◢◤◢◤◢◤◢◤ [MainActivity] - authLogin : $authLogin ◤◢◤◢◤◢◤◢◤◢◤")

        val directReservation: SharedPreferences =
            getSharedPreferences("directReservation", Context.MODE_PRIVATE)
        val direct: String? = directReservation.getString("direct", "")

        Log.e("TAG","DIRECT IS EMPTY ? $direct")
        // The value "activeTrips" opens on Trips and first clears every notification the app has
        // posted; any other value, or none, opens on Book.
        if (direct == "activeTrips") {
            val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()

            makeCurrentFragment(tripsFragment)
            // The listener is attached only after this line, so marking Trips as selected here
            // does not pass through it.
            bottomNavigationView.selectedItemId = R.id.miTrips

            // Trips and Account fall back to their sign-in fragments when authLogin is false, and
            // Book is open to everyone; returning true keeps the tapped item highlighted.
            bottomNavigationView.setOnNavigationItemSelectedListener {
                when (it.itemId) {
                    R.id.miTrips -> {
                        if (authLogin) {
                            makeCurrentFragment(tripsFragment)
                        } else {
                            makeCurrentFragment(authFragmentTrips)
                        }
                    }
                    R.id.miBook -> makeCurrentFragment(bookFragment)
                    R.id.miAccount -> {
                        if (authLogin) {
                            makeCurrentFragment(accountFragment)
                        } else {
                            makeCurrentFragment(authFragment)
                        }
                    }
                }
                true
            }


        } else {
            makeCurrentFragment(bookFragment)

            // Same tab mapping as the Trips-first branch above.
            bottomNavigationView.setOnNavigationItemSelectedListener {
                when (it.itemId) {
                    R.id.miTrips -> {
                        if (authLogin) {
                            makeCurrentFragment(tripsFragment)
                        } else {
                            makeCurrentFragment(authFragmentTrips)
                        }
                    }
                    R.id.miBook -> makeCurrentFragment(bookFragment)
                    R.id.miAccount -> {
                        if (authLogin) {
                            makeCurrentFragment(accountFragment)
                        } else {
                            makeCurrentFragment(authFragment)
                        }
                    }
                }
                true
            }
        }
//        Menghapus isi SharedPreferences
        val directSession: SharedPreferences =
            getSharedPreferences("directReservation", Context.MODE_PRIVATE)
        // commit writes synchronously, so the flag is gone before init returns and the next start
        // opens on Book unless something sets it again.
        val editDirect = directSession.edit()
        editDirect.clear()
        editDirect.commit()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Builds the session half of the token request, then asks Firebase for the messaging token
     * asynchronously; saveTokenUser is called from the completion callback and not from this
     * method.
     */
    fun registerToken() {
        val userLogin: SharedPreferences =
            getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val logToken = userLogin.getString("accessToken", " ")
        val userId = userLogin.getString("userId", " ")

        // The timestamp is fixed to UTC, whereas the expiry check in init parses in the device
        // zone.
        val timestamp: String = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
            .format(Instant.now())
        val sessionRegister = SessionResponse()
        sessionRegister.userId = userId
        sessionRegister.timestamp = timestamp
        val roomModelToken = RoomRequest()
        roomModelToken.session = sessionRegister

        try {
            // Firebase delivers this callback on the main thread; both the failure path and the
            // success path end in saveTokenUser with the access token read above.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.e("TAG", "Fetching FCM registration token failed", task.exception)
                    val token = FirebaseMessaging.getInstance().token
                    Log.e("TAG", "Fetch Manual Token : " + token)
                    saveTokenUser(roomModelToken, logToken.toString(), token.toString())
                    return@addOnCompleteListener
                }

                while (task.result.toString() == null) {
                    FirebaseMessaging.getInstance().token
                        .addOnCompleteListener { task2 ->
                            if (!task2.isSuccessful) {
                                Log.e(
                                    "TAG",
                                    "Fetching FCM registration token failed",
                                    task.exception
                                )
                                return@addOnCompleteListener
                            }
                            Log.e("TAG", "TOKEN2 : - " + task2.getResult())
                            saveTokenUser(roomModelToken, logToken.toString(), task2.result.toString())
                        }
                }
                Log.e("TAG", "TOKEN : - " + task.getResult())
                saveTokenUser(roomModelToken, logToken.toString(), task.result.toString())

            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e("TAG", "ERROR Delete Token : " + e)
        }
    }

    /**
     * Serialises {"session": {"userId", "timestamp"}, "payload": {"token"}} as JSON and sends it
     * together with the access token through api.saveTokenUser.
     */
    fun saveTokenUser(room: RoomRequest, accessToken: String, token: String) {
        val sessionObject = JSONObject()
        sessionObject.put("userId", room.session?.userId)
        sessionObject.put("timestamp", room.session?.timestamp)

        val payloadObject = JSONObject()
        payloadObject.put("token", token)

        val basicJsonBody = JSONObject()
        basicJsonBody.put("session", sessionObject)
        basicJsonBody.put("payload", payloadObject)

        val jsonBody = basicJsonBody.toString()
        val requestBody = jsonBody.toRequestBody("application/json".toMediaTypeOrNull())

        // Written inside the IO block and read afterwards in the Main block; it stays null when
        // the call throws or runs past Constants.REQUEST_TIMEOUT.
        var getApiResponse : Response<*>? =  null
        // Tied to this activity, so the Main-thread dialog is never shown after the activity is
        // gone.
        lifecycleScope.launch(Dispatchers.IO) {
            // withTimeoutOrNull cancels the call after the timeout and yields null instead of
            // throwing, so control always reaches the status check.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    getApiResponse = api.saveTokenUser(accessToken, requestBody)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch saveTokenUser: ${e.message}")
                }
            }
            withContext(Dispatchers.Main) {
                // The body is cast to DetailUpComingResponse; a null response, body or status
                // becomes the string "null", which fails the check below.
                val statusCode = (getApiResponse?.body() as DetailUpComingResponse?)?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : $statusCode")
                // Only "000" is treated as success; every other outcome, including a timeout or a
                // thrown exception, shows the warning dialog.
                if (statusCode == "000") {
                    // nothing is shown on success
                } else {
                    dialogError("Can't connect to the server")
                }
            }
        }
    }

    /**
     * Shows a dialog titled Success whose only button dismisses it; the caller must be on the main
     * thread, since this builds and shows UI.
     */
    fun dialogSuccess(msg: String) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setTitle("Success")
        alertDialog.setIcon(R.mipmap.ic_dip)
        alertDialog.setPositiveButton(
            "OK"
        ) { dialog, which -> dialog.dismiss() }
        alertDialog.setMessage(
            msg
        )
        alertDialog.show()
    }

    /**
     * Same layout as dialogSuccess under a Warning title; saveTokenUser calls it from the Main
     * dispatcher.
     */
    fun dialogError(msg: String) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setTitle("Warning")
        alertDialog.setIcon(R.mipmap.ic_dip)
        alertDialog.setPositiveButton(
            "OK"
        ) { dialog, which -> dialog.dismiss() }
        alertDialog.setMessage(
            msg
        )
        alertDialog.show()
    }

    /**
     * Back always asks first. The dialog cannot be cancelled by tapping outside it, and only Ok
     * passes on to the default back handling. makeCurrentFragment adds no back stack entries, so
     * that default handling finishes the activity.
     */
    override fun onBackPressed() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle("Confirmation").setIcon(R.mipmap.ic_dip)
            .setMessage("Are you sure want to exit?").setCancelable(
                false
            )
            .setPositiveButton("Ok") { dialog, id -> super.onBackPressed() }
            .setNegativeButton("Cancel"
            ) { dialog, id -> dialog.dismiss() }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Replaces whatever fl_wrapper holds without a back stack entry, so Back never steps between
     * tabs; commit schedules the transaction rather than running it at once.
     */
    private fun makeCurrentFragment(fragment: Fragment) =
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fl_wrapper,fragment)
            commit()
        }


}
