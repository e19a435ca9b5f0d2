/*
 * Shows a room's saved check-out details and, when the user confirms, sends a check-out request to
 * the server and reports the result in a dialog. onCreate loads the layout and calls init. init
 * reads the room fields from the "checkOutRoom" preferences and the token and user id from
 * "userLogin", then builds one RoomRequest and hands it to the button listener. requestCheckOut
 * turns that request into JSON and sends it off the main thread under a timeout. Back on the main
 * thread, it picks dialogSuccess or dialogError from the status code.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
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

class CheckOutActivity : AppCompatActivity() {
    private lateinit var btnConfirmCheckOut: Button
    private lateinit var ivBackground: ImageView
    private lateinit var txtTitle: TextView
    private lateinit var txtPeriod: TextView
    private lateinit var txtRegistrationNumber: TextView
    val api = ApiFactory.apiService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_out)
        init()
    }

    fun init() {
        btnConfirmCheckOut = findViewById(R.id.btnConfirmCheckOut)
        ivBackground = findViewById(R.id.ivBackground)
        txtTitle = findViewById(R.id.txtTitle)
        txtPeriod = findViewById(R.id.txtPeriod)
        txtRegistrationNumber = findViewById(R.id.txtRegistrationNumber)

        // These keys must be written before this screen opens. Missing ones fall back: the id
        // becomes "0", the name becomes empty, and the image, period and registration number
        // become null.
        val checkOutPreferences = getSharedPreferences("checkOutRoom", Context.MODE_PRIVATE)
        val roomId = checkOutPreferences.getString("id","0")
        val imageUrl = checkOutPreferences.getString("imageRoom",null)
        val roomName = checkOutPreferences.getString("roomName","")
        val period = checkOutPreferences.getString("period",null)
        val registrationNumber = checkOutPreferences.getString("registrationNumber",null)

        // A missing image URL shows the bundled placeholder instead of starting a Glide load.
        if (imageUrl != null){
            Glide.with(this).load(imageUrl).fitCenter().into(ivBackground)
        }else{
            ivBackground.setImageResource(R.mipmap.example_room)
        }
        txtTitle.text = roomName
        txtPeriod.text = period
        txtRegistrationNumber.text = registrationNumber

        val sharedPreferencesAccessToken = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                val accessToken = sharedPreferencesAccessToken.getString("accessToken"," ")
                val userId = sharedPreferencesAccessToken.getString("userId","0")
                // The timestamp is the current instant formatted in UTC to whole seconds. It is
                // taken once, here, so every tap of the button sends the time the screen opened,
                // not the time of the tap.
                val formatterText = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
                val timeStamp = formatterText.format(Instant.now())

                val session = SessionResponse()
                session.userId = userId
                session.timestamp = timeStamp

                val payload = PayloadResponse()
                payload.id = roomId

                val checkOutRequest = RoomRequest()
                checkOutRequest.session = session
                checkOutRequest.payload = payload

        // The listener captures the single request built above, so repeated taps send identical
        // bodies.
        btnConfirmCheckOut.setOnClickListener {
            requestCheckOut(checkOutRequest,accessToken.toString())
        }
    }

    /**
     * The JSON body has the shape {"session":{"userId","timestamp"},"payload":{"id"}}. Because
     * org.json's put drops a key whose value is null, a null user id, timestamp or room id is left
     * out of the body rather than sent as null.
     */
    fun requestCheckOut(room: RoomRequest, accessToken: String){
                var response: Response<RoomResponse>? = null
                val root = JSONObject()
                val session = JSONObject()
                val payload = JSONObject()
                session.put("userId", room.session?.userId)
                session.put("timestamp", room.session?.timestamp)
                payload.put("id", room.payload?.id)
                root.put("session", session)
                root.put("payload", payload)

                val jsonBody = root.toString()
                val body = jsonBody.toRequestBody("application/json".toMediaTypeOrNull())

                // The call runs on the IO dispatcher and is tied to the activity's lifecycle, so
                // closing the screen cancels it before the dialogs below.
                lifecycleScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {}
                    // If the call exceeds Constants.REQUEST_TIMEOUT or throws, the exception is
                    // only logged and response stays null, so both cases reach the error branch
                    // below.
                    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                        try {
                            response = api.requestCheckOut(accessToken,body)
                        } catch (e: java.lang.Exception) {
                            Log.d(ContentValues.TAG, "catch request check-in: ${e.message}")
                        }
                    }
                    withContext(Dispatchers.Main) {
                        // When the response or its body is null, calling toString on the null
                        // status gives the text "null". That is not "000", so a timeout or network
                        // failure shows the error dialog.
                        val statusCode = response?.body()?.status?.statusCode.toString()
                        Log.e("TAG", "Status Code : $statusCode")
                        if (statusCode == "000") {
                            withContext(Dispatchers.Main){
                                dialogSuccess("Your request check-out successfully")
                            }
                        }else{
                            withContext(Dispatchers.Main) {
                                dialogError("Failed to request check-out. Please try again")
                            }
                        }
                    }
                }
    }

    /**
     * Pressing OK runs the superclass back handling, which leaves this screen after a successful
     * check-out.
     */
    fun dialogSuccess(msg: String){
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Success")
        dialogBuilder.setIcon(R.mipmap.ic_dip)
        dialogBuilder.setPositiveButton("OK"){_,_->
            super.onBackPressed()
        }
        dialogBuilder.setMessage(msg)
        dialogBuilder.show()
    }

    /**
     * This dialog only dismisses itself, so the user stays on the screen and can tap confirm again
     * with the same request.
     */
    fun dialogError(msg: String){
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Warning")
        dialogBuilder.setIcon(R.mipmap.ic_dip)
        dialogBuilder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss() // Menutup dialog saat tombol "OK" diklik
        }
        dialogBuilder.setMessage(msg)
        dialogBuilder.show()
    }
}
