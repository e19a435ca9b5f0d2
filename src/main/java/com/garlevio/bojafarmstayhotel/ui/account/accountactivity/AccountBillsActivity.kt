/*
 * Shows a member's point balance, nights this year and a list of account activity entries.
 * onCreate reads the access token and user id from the "userLogin" preferences and wraps them with
 * a UTC timestamp in a RoomRequest. It then calls getDataActivity, which posts a JSON body to
 * api.getAccountActivity on the IO dispatcher under a timeout. Back on the main thread it fills
 * the text views and passes the list to onGetDataAccountList, which switches between the
 * empty-state layout and the RecyclerView. A non-success status opens dialogError.
 */
package com.garlevio.bojafarmstayhotel.ui.account.accountactivity

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.AccountActivity
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.ListAccountActivityAdapter
import com.garlevio.bojafarmstayhotel.util.Constants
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

class AccountBillsActivity : AppCompatActivity() {

    val api = ApiFactory.apiService
    /**
     * Backing list handed to the adapter, cleared and refilled by onGetDataAccountList on each
     * successful load.
     */
    private val listAA = ArrayList<AccountActivity>()
    private var dataAA: List<AccountActivity>? = null
    /**
     * Holds totalPoin from the last successful response and stays 0 until one arrives.
     */
    private var pointMember: Int = 0
    /**
     * Bound in onCreate, which must happen before the response callback or onGetDataAccountList
     * touch it.
     */
    private lateinit var llNoData : LinearLayout

    private lateinit var txtPoint : TextView
    private lateinit var txtNights : TextView

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_bills)

        txtPoint = findViewById(R.id.txtPoint)
        txtNights = findViewById(R.id.txtNights)

        val rvTD = findViewById<RecyclerView>(R.id.rvAA)
        llNoData = findViewById(R.id.llNoData)
        rvTD.setHasFixedSize(true)
        rvTD.layoutManager = LinearLayoutManager(this)

        val btnBack = findViewById<ImageView>(R.id.btnBackAccountBills)
        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        //Access Token
        val prefs = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessTokenLogin = prefs.getString("accessToken", " ")
        val userId = prefs.getString("userId", " ")

        //CurrentTimeStamp
        val timeStamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(
            ZoneOffset.UTC
        ).format(Instant.now())

        // The timestamp is UTC wall-clock time in yyyy-MM-dd HH:mm:ss form, with no zone suffix in
        // the string sent to the server.
        val session = SessionResponse()
        session.userId = userId
        session.timestamp = timeStamp

        val room = RoomRequest()
        room.session = session

        // Returns at once because the request runs in a coroutine, so the next line still writes
        // pointMember's initial 0 until the response overwrites both text views.
        getDataActivity(room, accessTokenLogin.toString())

        //set data ke view
        txtPoint.text = pointMember.toString()

        //DOWNLOAD STATEMENT
        val dataRegDownload = getSharedPreferences("downloadPDF", Context.MODE_PRIVATE)
        // Every key in "downloadPDF" is wiped each time this screen is created, and commit writes
        // synchronously before continuing.
        val editorDownload = dataRegDownload.edit()
        editorDownload.clear()
        editorDownload.commit()

        //DOWNLOAD ACCOUNT ACTIVITY
        val dataActivityDownload = getSharedPreferences("dataTransactionDownload", Context.MODE_PRIVATE)
        // The "dataTransactionDownload" preferences are emptied the same way on every creation.
        val editorActivityDownload = dataActivityDownload.edit()
        editorActivityDownload.clear()
        editorActivityDownload.commit()
    }

    @SuppressLint("NotifyDataSetChanged")
    @RequiresApi(Build.VERSION_CODES.O)
    fun getDataActivity(room: RoomRequest, accessToken: String) {

        //membuat json object untuk body request
        val session = JSONObject()
        // The body sent is
        // {"session":{"userId","timestamp"},"payload":{"limit":10,"pageNumber":0}}, so only the
        // first page of at most ten entries is requested.
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val payload = JSONObject()
        payload.put("limit", 10)
        payload.put("pageNumber", 0)

        val jsonObject = JSONObject()
        jsonObject.put("session", session)
        jsonObject.put("payload", payload)

        val requestBody = jsonObject.toString()
            .toRequestBody("application/json".toMediaTypeOrNull())

        //membuat status handler untuk get data api
        var checkCode: String
        // Stays null if the call throws or the timeout expires, because withTimeoutOrNull just
        // returns null and the main-thread block below still runs.
        var response: Response<RoomResponse>? = null
        // Tied to this activity: closing the screen cancels the request and its callback.
        lifecycleScope.launch(Dispatchers.IO) {
            // IO Dispatcher
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.getAccountActivity(accessToken, requestBody)
                }
                catch (e : Exception) {
                    Log.d(ContentValues.TAG, "catch cancelBookingPending: "+e.message.toString())
                }
            }

            // Main Dispatcher
            withContext(Dispatchers.Main) {
                // A null response, body or status turns into the string "null" here, so a timeout
                // or failed call takes the error branch and shows the dialog.
                checkCode = response?.body()?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : $checkCode")

                // "000" is the only status code treated as success, and any other value goes to
                // dialogError.
                if (checkCode == "000") {
                    withContext(Dispatchers.Main) {
                        val data = response?.body()?.payload

                        // The gate checks totalPoin, the value shown with nightThisYear.
                        if (data?.totalPoin != null) {
                            pointMember = data.totalPoin!!
                            txtPoint.text = "${data.totalPoin}"
                            txtNights.text = "${data.nightThisYear}"

                            val accountActivity = data.accountActivity
                            // A null list leaves the current view unchanged, while an empty list
                            // reaches onGetDataAccountList and shows the no-data layout.
                            if (accountActivity != null) {
                                onGetDataAccountList(accountActivity)
                            }
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        dialogError("Failed to get point member. Please try again")
                    }
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun onGetDataAccountList(data: List<AccountActivity>) {
        // For an empty list the empty-state layout is shown and the RecyclerView hidden, and
        // listAA keeps whatever it held before.
        if (data.isEmpty()) {
            llNoData.visibility = View.VISIBLE
            val rvAA = findViewById<RecyclerView>(R.id.rvAA)
            rvAA.visibility = View.GONE
        } else {
            // A fresh adapter is built over listAA on every call, so a second load replaces the
            // shown entries rather than appending to them.
            dataAA = data
            listAA.clear()
            dataAA?.let { listAA.addAll(it) }
            val adapter = ListAccountActivityAdapter(listAA)
            val rvAA = findViewById<RecyclerView>(R.id.rvAA)
            rvAA.adapter = adapter

            // The click callback is registered but has an empty body, so tapping an entry does
            // nothing.
            adapter.setOnItemClickCallback(object : ListAccountActivityAdapter.OnItemClickCallback {
                override fun onItemClicked(data: AccountActivity) { }
            })

            llNoData.visibility = View.GONE
            val rvAA1 = findViewById<RecyclerView>(R.id.rvAA)
            rvAA1.visibility = View.VISIBLE
        }
    }

    fun dialogError(msg : String) {
        // Builds a modal warning whose single OK button only dismisses it, leaving the screen as
        // it was.
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Warning")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK") { dialogInterface, _ -> dialogInterface.dismiss() }
        dialog.setMessage(msg)
        dialog.show()
    }
}
