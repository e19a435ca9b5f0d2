/*
 * Shows the pay-now screen for one booking by reading the booking code and image URL saved under
 * "payNow" and the access token and user id saved under "userLogin". onCreate wires the views and
 * two collapsible cards, then builds a RoomRequest whose session carries the user id and a UTC
 * timestamp, and calls loadPaynow. loadPaynow sends a JSON session-plus-payload body to the API
 * off the main thread, bounded by Constants.REQUEST_TIMEOUT. Back on the main thread it fills the
 * contact fields when the status code is "000" and shows dialogError otherwise. onGetDataSummary
 * binds a list of charges to rvSummary through ListSummaryChargeAdapter.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.paynow

import android.content.ContentValues.TAG
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.BookingDetailResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.SummaryOfChargesResponse
import com.garlevio.bojafarmstayhotel.model.service.PayNowResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.ListSummaryChargeAdapter
import com.garlevio.bojafarmstayhotel.util.Constants
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

class PayNowActivity : AppCompatActivity() {
    /**
     * Service object from ApiFactory, used by loadPaynow for the network call.
     */
    val api = ApiFactory.apiService
    /**
     * These views are assigned in onCreate before loadPaynow starts, and loadPaynow's main-thread
     * block writes to them. Touching them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var txtRoomName: TextView
    lateinit var txtFullname : TextView
    lateinit var txtPhoneNumber : TextView
    lateinit var txtAddress : TextView
    lateinit var txtEmail : TextView
    lateinit var txtBookingDate : TextView
    /**
     * Holds the last list passed to onGetDataSummary; listSummary is the copy that the adapter
     * actually displays.
     */
    private var dataSummary : List<SummaryOfChargesResponse>? = null
    /**
     * Cleared before every refill, so calling onGetDataSummary twice replaces the rows instead of
     * appending duplicates.
     */
    private val listSummary = ArrayList<SummaryOfChargesResponse>()
    var listBookingDetail = ArrayList<BookingDetailResponse>()


    /**
     * View lookups come before the loadPaynow call at the end, because the request's result
     * handler writes to the text views found here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_now)

        val btnBack = findViewById<ImageView>(R.id.btnBackPayNow)
        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        val rvSummary = findViewById<RecyclerView>(R.id.rvSummary)
        // Tells the RecyclerView that changes to its items do not change its own size, which lets
        // it skip some layout passes.
        rvSummary.setHasFixedSize(true)

        rvSummary.layoutManager = LinearLayoutManager(this)

        val expandableView: ConstraintLayout = findViewById(R.id.expandableView)
        val arrowBtn: Button = findViewById(R.id.arrowBtn)
        val cardView: CardView = findViewById(R.id.cardView)

        this.txtBookingDate = findViewById(R.id.txtBookingDate)
        this.txtRoomName = findViewById(R.id.txtRoomName)
        this.txtFullname = findViewById(R.id.txtFullname)
        this.txtPhoneNumber = findViewById(R.id.txtPhoneNumber);
        this.txtEmail = findViewById(R.id.txtEmail)
        this.txtAddress = findViewById(R.id.txtAddress)

        val expandableViewAlto: ConstraintLayout = findViewById(R.id.expandableViewAlto)
        val arrowBtnAlto: Button = findViewById(R.id.arrowBtnAlto)
        val cardViewAlto: CardView = findViewById(R.id.cardViewAlto)

        val bgImage = findViewById<ImageView>(R.id.rlBackgroundRoomImage)

        // Toggles the first details card. beginDelayedTransition must run before the visibility
        // change so that the change is captured and animated inside cardView.
        arrowBtn.setOnClickListener {
            //If the details are hidden, show them
            //and point the arrow up.
            if (expandableView.visibility == View.GONE) {
                val transition =
                    AutoTransition()
                TransitionManager.beginDelayedTransition(cardView, transition)

                expandableView.visibility = View.VISIBLE
                arrowBtn.setBackgroundResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
            } else {
                //Otherwise hide them
                //and point the arrow down.
                val transition =
                    AutoTransition()
                TransitionManager.beginDelayedTransition(cardView, transition)

                expandableView.visibility = View.GONE
                arrowBtn.setBackgroundResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
            }
        }

        // Same toggle as above, for the second card and its own arrow.
        arrowBtnAlto.setOnClickListener {
            //If the details are hidden, show them
            //and point the arrow up.
            if (expandableViewAlto.visibility == View.GONE) {
                val transition =
                    AutoTransition()
                TransitionManager.beginDelayedTransition(cardViewAlto, transition)

                expandableViewAlto.visibility = View.VISIBLE
                arrowBtnAlto.setBackgroundResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
            } else {
                //Otherwise hide them
                //and point the arrow down.
                val transition =
                    AutoTransition()
                TransitionManager.beginDelayedTransition(cardViewAlto, transition)

                expandableViewAlto.visibility = View.GONE
                arrowBtnAlto.setBackgroundResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
            }
        }

        // Missing keys give a single-space default rather than null, so code and imageUrl are
        // never null further down.
        var sharedPreferences : SharedPreferences = getSharedPreferences("payNow", Context.MODE_PRIVATE)
        val code = sharedPreferences.getString("bookingCode"," ")
        val imageUrl = sharedPreferences.getString("img"," ")

        // Glide loads the saved URL into the background image asynchronously, without blocking
        // onCreate.
        Glide.with(bgImage.context).load(imageUrl).into(bgImage)


        // Reuses the variable for the login preferences file, which holds the credentials sent
        // with the request.
        sharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = sharedPreferences.getString("accessToken"," ")
        val userId = sharedPreferences.getString("userId", " ")



        val currentDateTime = Instant.now()
        // withZone is needed because an Instant has no date fields by itself; formatting it with
        // this pattern and no zone throws. The result is in UTC whatever the device's zone is.
        val dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val date = dtf.format(currentDateTime)



        // Session carries the caller's id and request time; loadPaynow copies both fields into the
        // JSON body.
        var session = SessionResponse()
        session.userId = userId
        session.timestamp = date

        var request = RoomRequest()
        request.session = session

        loadPaynow(request, accessToken.toString(),code.toString())

    }


    /**
     * Shows the number of charges in the label, so three items give "There have 3 Facility". An
     * empty list leaves the label as it was but still clears the rows. Each call creates and sets
     * a new adapter.
     */
    fun onGetDataSummary(data: List<SummaryOfChargesResponse>) {
        if (data.isNotEmpty()) {
            val txtRoomBed = findViewById<TextView>(R.id.txtRoomBed)
            txtRoomBed.text = "There have ${data.size} Facility"
        }

        this.dataSummary = data

        listSummary.clear()
        dataSummary?.let { listSummary.addAll(it) }

        val listSummaryChargeAdapter = ListSummaryChargeAdapter(listSummary)

        val rvSummary = findViewById<RecyclerView>(R.id.rvSummary)
        rvSummary.adapter = listSummaryChargeAdapter


        listSummaryChargeAdapter.setOnItemClickCallback(object: ListSummaryChargeAdapter.OnItemClickCallback{
            override fun onItemClicked(data: SummaryOfChargesResponse) {
            }
        })
    }

    /**
     * Builds {"session":{"userId","timestamp"},"payload":{"bookingCode"}} by hand and posts it
     * with the access token. With org.json, putting a null value removes the key, so a null userId
     * or timestamp is left out of the body.
     */
    fun loadPaynow(request : RoomRequest, accessToken : String, bookingCode : String) {
        val jsonBody = JSONObject()
        val session = JSONObject()

        session.put("userId", request.session?.userId)
        session.put("timestamp", request.session?.timestamp)

        val payload = JSONObject()
        payload.put("bookingCode", bookingCode )

        jsonBody.put("session", session)
        jsonBody.put("payload", payload)


        val requestBody = jsonBody.toString().toRequestBody("application/json".toMediaTypeOrNull())
        // Declared outside the coroutine so the main-thread block can read it. It stays null if
        // the call times out or throws.
        var response: Response<PayNowResponse>? = null
        // Tied to this activity: closing the screen cancels the request and its view updates.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Main){

            }
            // Cancels the call once Constants.REQUEST_TIMEOUT has passed and returns null, leaving
            // response unset.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.loadPayNow(accessToken, requestBody)
                } catch (e: Exception) {
                    Log.d(TAG, "catch loadPaynow: " + e.message)
                }
            }
            withContext(Main) {
                // A null response or a missing status becomes the string "null". For example, a
                // timeout gives response null, then status "null", which is not "000", so
                // dialogError is shown.
                val status = response?.body()?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : $status")
                if (status == "000"){
                    withContext(Main) {
                        // Each field is read again from the same body. A missing booking sets the
                        // views to null text.
                        txtBookingDate.text = response?.body()?.payload?.booking?.bookingDate
                        txtFullname.text = response?.body()?.payload?.booking?.orderName
                        txtPhoneNumber.text = response?.body()?.payload?.booking?.orderTelp
                        txtEmail.text = response?.body()?.payload?.booking?.orderEmail
                        txtAddress.text = response?.body()?.payload?.booking?.orderAddress


                        response?.body()?.payload?.facility?.let {
                            listBookingDetail
                        }
                    }

                } else{
                    withContext(Main) {
                        dialogError("Failed to get active trips. Please try again")
                    }
                }
            }
        }
    }


    /**
     * Shows a "Warning" dialog whose OK button only dismisses it. It must be called on the main
     * thread, as loadPaynow does.
     */
    fun dialogError(msg : String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle( "Warning")
        builder.setIcon(R.mipmap.ic_dip)

        builder.setPositiveButton(
            "OK"
        ) { dialog, _ -> dialog.dismiss() }
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Same dialog as dialogError, but with the title "Success".
     */
    fun dialogSuccess(msg : String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle( "Success")
        builder.setIcon(R.mipmap.ic_dip)

        builder.setPositiveButton(
            "OK"
        ) { dialog, _ -> dialog.dismiss() }
        builder.setMessage(msg)
        builder.show()
    }
}
