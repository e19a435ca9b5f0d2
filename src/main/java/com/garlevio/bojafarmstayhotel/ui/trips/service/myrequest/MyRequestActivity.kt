/*
 * Shows the signed-in user's requests in a list, loaded from the server once when the screen is
 * created. init clears the app's notifications, wires the back button according to the
 * "directReservation" preference, builds a session from the stored user id and a UTC timestamp,
 * then calls getMyRequest. getMyRequest posts a JSON body on the IO dispatcher and switches to the
 * main thread to act on the status code. Code "000" passes the payload to onGetDataPayload, which
 * fills the RecyclerView, "001" reveals the no-data views, and anything else opens an error
 * dialog.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.myrequest

import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.myrequest.MyRequestResponse
import com.garlevio.bojafarmstayhotel.model.myrequest.PayloadMyRequestResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.ui.adapter.ListMyRequestAdapter
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class MyRequestActivity : AppCompatActivity() {
    private lateinit var ImgNoData : ImageView
    //deklarasi btn back
    private lateinit var btnMyRequest: ImageView
    /**
     * Holds the last non-empty payload; it is only set in onGetDataPayload.
     */
    private var dataMyRequest : List<PayloadMyRequestResponse>? =  null
    private lateinit var txtNoData : TextView
    val api = ApiFactory.apiService
    /**
     * Backing list handed to the adapter; it is cleared and refilled on each non-empty load, so
     * earlier rows never remain.
     */
    private val listMyRequest = ArrayList<PayloadMyRequestResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_request2)
        init()
    }

    fun init() {
        val notificationManager: NotificationManager = applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Removes every notification this app has posted, not only those about requests.
        notificationManager.cancelAll()

        //init utk btn back
        btnMyRequest = findViewById(R.id.btnMyRequest)
        ImgNoData = findViewById(R.id.ImgNoData)
        txtNoData = findViewById(R.id.txtNoData)

        //utk btn back
        val sharedPreferences = getSharedPreferences("directReservation", Context.MODE_PRIVATE)
        // The button's behaviour is fixed here, when the screen is created, while onBackPressed
        // reads the same preference again each time it is pressed.
        if (sharedPreferences.getString("direct", "") == "activeTrips") {
            btnMyRequest.setOnClickListener {
                val directReservation = getSharedPreferences("directReservation", Context.MODE_PRIVATE)
                val editor = directReservation.edit()
                editor.clear()
                // commit writes synchronously, so the "direct" flag is already gone when the next
                // screen reads the preferences.
                editor.commit()
                val intent = Intent(this, MainActivity::class.java)
                // Together these flags discard the current task, so MainActivity starts as the
                // only screen and back no longer returns here.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }else{
            btnMyRequest.setOnClickListener {
                // Calls the base class's back handling directly and skips this class's
                // onBackPressed override.
                super.onBackPressed()
            }
        }

        //init rv
        val rvMyRequest = findViewById<RecyclerView>(R.id.rvMyRequest)
        rvMyRequest.setHasFixedSize(true)
        rvMyRequest.layoutManager = LinearLayoutManager(this)

        val spToken = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        // A missing token or user id falls back to a single space instead of null.
        val accessToken = spToken.getString("accessToken", " ")
        val userId = spToken.getString("userId", " ")
        // An Instant has no calendar fields of its own, so the formatter needs a zone; without
        // withZone, formatting a pattern such as yyyy would throw.
        val time = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC).format(Instant.now())


        //ConsumeAPIFunction
        val data = RoomRequest()

        val session = SessionResponse()
        session.userId = userId
        session.timestamp = time

        data.session = session

        // The id is sent as payload.id in the request body.
        getMyRequest(data, accessToken.toString(), 2457)
    }

    override fun onBackPressed() {

        //jika ada aktiviti, maka ketika onBackPressed di lakukan, aktiviti tersebut akan di load
        val sharedPreferences = this.getSharedPreferences("directReservation", Context.MODE_PRIVATE)
        // When the preference says "activeTrips", back clears the whole "directReservation" file
        // and restarts MainActivity in a new task; otherwise it behaves normally.
        if (sharedPreferences.getString("direct", "") == "activeTrips") {
            val directReservation = this.getSharedPreferences("directReservation", Context.MODE_PRIVATE)
            val editor = directReservation.edit()
            editor.clear()
            editor.commit()

            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }else{
            super.onBackPressed()
        }

    }

    fun onGetDataPayload(data : List<PayloadMyRequestResponse>){
        // An empty list changes nothing: the previous rows stay and the no-data views are not
        // shown.
        if (data.isNotEmpty()) {
            Log.e("TAG","DATA ROOM Number : "+data.size)
            dataMyRequest = data
            listMyRequest.clear()
            dataMyRequest?.let { listMyRequest.addAll(it) }
            // A new adapter is built on every load and is given the row count as well as the list.
            val adapter = ListMyRequestAdapter(listMyRequest, data.size)
            findViewById<RecyclerView>(R.id.rvMyRequest).adapter = adapter

            adapter.setOnItemClickCallback(object : ListMyRequestAdapter.OnItemClickCallback{
                override fun onItemClicked(data: PayloadMyRequestResponse) {

                }
            })
        }

    }

    /**
     * Builds a body shaped like {"session":{"userId":…,"timestamp":…},"payload":{"id":2457}}. With
     * org.json, putting a null value removes the key, so a missing session drops userId and
     * timestamp from the body.
     */
    fun getMyRequest(room: RoomRequest, accessToken: String, id : Int){

        val jsonParam_session = JSONObject()
        jsonParam_session.put("userId", room.session?.userId)
        jsonParam_session.put("timestamp", room.session?.timestamp)

        val jsonParam_payload = JSONObject()
        jsonParam_payload.put("id", id)

        val jsonParam = JSONObject()
        jsonParam.put("session", jsonParam_session)
        jsonParam.put("payload", jsonParam_payload)

        val bodyRequest = jsonParam.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // Stays null when the call times out or throws, which sends control to the else branch
        // below.
        var result : Response<MyRequestResponse>? = null
        // lifecycleScope ties the call to this activity: it is cancelled when the screen is
        // destroyed, so the UI updates below never run after it has been closed.
        lifecycleScope.launch (Dispatchers.IO){
            withContext(Dispatchers.Main){

            }
            // On timeout this returns null and abandons the call. Exceptions from the request are
            // logged and swallowed, not rethrown.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    result = api.getMyRequest(accessToken, bodyRequest)
                }
                catch (e: Exception){
                    Log.d(ContentValues.TAG, "catch getMyRequest: ${e.message}")
                }
            }
            val response = result?.body()

            // toString on a null status gives the text "null". For example, a timed-out call
            // yields "null", matches neither code and shows the error dialog.
            val statusCode = response?.status?.statusCode.toString()
            Log.e("TAG","Status Code : "+statusCode)

            when(statusCode){
                "000"->{
                    withContext(Dispatchers.Main){
                        // A "000" reply without a payload leaves the screen unchanged.
                        response?.payload?.let { onGetDataPayload(it) }
                    }
                }
                "001"->{
                    withContext(Dispatchers.Main){
                        txtNoData.visibility=View.VISIBLE
                        ImgNoData.visibility=View.VISIBLE
                    }
                }
                else->{
                    withContext(Dispatchers.Main){
                        dialogError("Failed to get my request. Please try again")
                    }
                }
            }
        }
    }

    /**
     * Shows a modal warning with a single OK button that only dismisses it.
     */
    fun dialogError(msg: String){
        val pd = AlertDialog.Builder(this)
        pd.setTitle("Warning")
        pd.setIcon(R.mipmap.ic_dip)
        pd.setPositiveButton("OK",
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            })
        pd.setMessage(msg)
        pd.show()
    }

    /**
     * Same dialog as dialogError, but with the title "Success".
     */
    fun dialogSuccess(msg: String){
        val pd = AlertDialog.Builder(this)
        pd.setTitle("Success")
        pd.setIcon(R.mipmap.ic_dip)
        pd.setPositiveButton("OK",
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            })
        pd.setMessage(msg)
        pd.show()
    }
}
