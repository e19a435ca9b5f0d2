/*
 * Shows the detail of one order. It reads the order code and the logged-in user from shared
 * preferences, posts them to the detail endpoint and fills a summary screen from the reply. init
 * binds the views and starts getDetailRequest. That method builds the JSON body, runs the call on
 * the IO dispatcher under a timeout, then switches to the main thread to update views. Status
 * "000" fills the screen, "001" shows the server's message, and any other result, including a
 * timeout or failed call, shows a generic error dialog.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.myrequest

import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.myrequest.DetailRequestResponse
import com.garlevio.bojafarmstayhotel.model.myrequest.MyRequestModel
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.ui.adapter.ListMyRequestRestoAdapter
import com.garlevio.bojafarmstayhotel.ui.trips.active.paynow.PayNowWebViewActivity

import com.garlevio.bojafarmstayhotel.util.Constants
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

import java.text.DecimalFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Response

class DetailRequestActivity : AppCompatActivity() {

    private lateinit var btnDetailRequest: ImageView
    /**
     * Holds the last non-empty item list received; an empty list from the server leaves it
     * unchanged.
     */
    private var dataMyRequest: List<MyRequestModel>? = null
    val api: ApiService = ApiFactory.apiService
    /**
     * Backing list handed to the adapter; it is cleared and refilled on each non-empty update.
     */
    private val listMyRequest = ArrayList<MyRequestModel>()
    private lateinit var txtRoomNumber: TextView
    private lateinit var txtStatus: TextView
    private lateinit var txtVACode: TextView
    private lateinit var txtTotalAmount: TextView
    private lateinit var txtExpired: TextView
    private lateinit var txtPaymentDate: TextView
    private lateinit var txtPaymentMethod: TextView
    private lateinit var llPD: LinearLayout
    private lateinit var llVA: LinearLayout
    private lateinit var llEP: LinearLayout
    private lateinit var llNote: LinearLayout
    private lateinit var llPM: LinearLayout
    private lateinit var btnPayNow: RelativeLayout

    private lateinit var txtSubtotal: TextView
    private lateinit var txtDiskon: TextView
    private lateinit var txtTotalService: TextView
    private lateinit var txtTotalTax: TextView
    private lateinit var llVoucher: LinearLayout

    /**
     * Order code read in init and sent as is in the request payload; it is empty when the
     * preference is missing.
     */
    var kodeOrder:String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_request)
        init()
    }

    fun init(){
        btnDetailRequest = findViewById(R.id.btnDetailRequest)
        btnDetailRequest.setOnClickListener {
            onBackPressed()
        }

        // The order code must already be stored under this file and key before this screen starts;
        // if it is missing, the code is empty.
        val sharedPreferences = getSharedPreferences("DetailMyRequest", Context.MODE_PRIVATE)
        kodeOrder = sharedPreferences.getString("kodeOrder", "").toString()

        // rvItem is looked up again on each use; its adapter is only set later by
        // onGetDataMyRequest.
        findViewById<RecyclerView>(R.id.rvItem).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvItem).layoutManager = LinearLayoutManager(this)

        txtSubtotal = findViewById(R.id.txtSubtotal)
        txtDiskon = findViewById(R.id.txtDiskon)
        txtTotalService = findViewById(R.id.txtTotalService)
        txtTotalTax = findViewById(R.id.txtTotalTax)
        llVoucher = findViewById(R.id.llVoucher)
        txtRoomNumber = findViewById(R.id.txtRoomNumber)
        txtStatus = findViewById(R.id.txtStatus)
        txtVACode = findViewById(R.id.txtVACode)
        txtTotalAmount = findViewById(R.id.txtTotalAmount)
        txtExpired = findViewById(R.id.txtExpired)
        txtPaymentDate = findViewById(R.id.txtPaymentDate)
        txtPaymentMethod = findViewById(R.id.txtPaymentMethod)
        btnPayNow = findViewById(R.id.btnPayNow)
        llPD = findViewById(R.id.llPD)
        llVA = findViewById(R.id.llVA)
        llEP = findViewById(R.id.llEP)
        llNote = findViewById(R.id.llNote)
        llPM = findViewById(R.id.llPM)

        btnPayNow.setOnClickListener {
            goToPayNow()
        }

        // A missing token or user id defaults to a single space, which is then sent unchanged.
        val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val token = userLogin.getString("accessToken", " ").toString()
        val userId = userLogin.getString("userId", " ").toString()
        // Formats the current instant in UTC, so the timestamp does not depend on the device time
        // zone.
        val dateNow = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.now())

        val session = SessionResponse()
        session.userId = userId
        session.timestamp = "$dateNow"

        val roomRequest = RoomRequest()
        roomRequest.session = session

        // Starts the network call asynchronously; init returns before any view holds server data.
        getDetailRequest(roomRequest, token, kodeOrder)

    }

    /**
     * Opens the payment web view with no extras, so it receives no order code from this screen.
     */
    fun goToPayNow(){
        val intent = Intent(this, PayNowWebViewActivity::class.java)
        startActivity(intent)
    }

    /**
     * Sends the body as {"session":{"userId","timestamp"},"payload":{"kodeOrder"}}. Only the
     * parsed reply drives the views, the item list and the error dialogs.
     */
    fun getDetailRequest(room: RoomRequest, accessToken:String, kode:String){

        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val detail = JSONObject()
        detail.put("kodeOrder", kode)

        val jsonObject = JSONObject()
        jsonObject.put("session", session)
        jsonObject.put("payload", detail)

        val bodyRequest: RequestBody =
            jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        // Assigned inside the coroutine and read after the timeout block; it stays null when the
        // call throws or the timeout passes first.
        var response: Response<DetailRequestResponse>? = null

        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
            }
            // If REQUEST_TIMEOUT passes before the call returns, response is never assigned and
            // stays null.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.getDetailRequest(accessToken, bodyRequest)
                } catch (e: Exception) {
                    Log.d(TAG, "catch getMyRequest: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                // Calling toString on a null chain gives the text "null", so a missing reply never
                // matches "000" or "001".
                val resultCode = response?.body()?.status?.statusCode.toString()
                // The string template turns a null payment type into "null", which takes the
                // non-cash branch.
                val resultPayment = "${response?.body()?.payload?.paymentType}"

                Log.e("TAG", "Status Code : "+resultCode)
                Log.e("TAG", "Payment CASH? : "+resultPayment)
                if(resultCode == "000"){
                    withContext(Dispatchers.Main) {
                        txtRoomNumber.text = response?.body()?.payload?.roomNumber
                        txtStatus.text = response?.body()?.payload?.status

                        // Only the exact lowercase "cash" counts. That branch hides the payment
                        // date, VA and expiry rows and shows the note and method rows.
                        if(resultPayment == "cash"){
                            llPD.visibility = View.GONE
                            llVA.visibility = View.GONE
                            llEP.visibility = View.GONE
                            llNote.visibility = View.VISIBLE
                            llPM.visibility = View.VISIBLE
                            txtPaymentMethod.text = resultPayment
                        } else {
                            txtVACode.text = response?.body()?.payload?.vaCode
                            txtExpired.text = response?.body()?.payload?.expired

                            if(response?.body()?.payload?.paymentDate == null){
                                txtPaymentDate.text = "Waiting for payment"
                            } else {
                                txtPaymentDate.text = response?.body()?.payload?.paymentDate
                            }
                        }

                        // The pay button is only ever made visible here and never hidden, so its
                        // initial hidden state must come from the layout.
                        if(response?.body()?.payload?.status == "pending"){
                            btnPayNow.visibility = View.VISIBLE
                        }

                        val total = response?.body()?.payload?.total
                        val totalFormat = setCurrencyFormat(total.toString())
                        // This first sets the total from the unrounded value. The last line of this
                        // block later replaces it with the rounded total.
                        txtTotalAmount.text = "Rp. "+totalFormat.substring(0,totalFormat.length - 2)+"-"

                        // Passes the item list only when present; a null list leaves the
                        // RecyclerView without an adapter.
                        response?.body()?.payload?.myRequest?.let { onGetDataMyRequest(it) }

                        // Colour rule: "pending" and "cancel" use flatRed, and any other status
                        // uses flatgreen2.
                        if(response?.body()?.payload?.status != "pending") {
                            if(response?.body()?.payload?.status != "cancel") {
                                txtStatus.setTextColor(ContextCompat.getColor(applicationContext, R.color.flatgreen2))
                            } else {
                                txtStatus.setTextColor(ContextCompat.getColor(applicationContext, R.color.flatRed))
                            }
                        } else {
                            txtStatus.setTextColor(ContextCompat.getColor(applicationContext, R.color.flatRed))
                        }

                        val subtotal = response?.body()?.payload?.subtotal
                        // Rounds half up to an Int, so 12500.5 becomes 12501 and 12500.4 becomes
                        // 12500; a null field stays null.
                        val subtotalRound = subtotal?.toFloat()?.let { Math.round(it) }

                        val voucher = response?.body()?.payload?.voucher
                        val voucherRound = voucher?.toFloat()?.let { Math.round(it) }

                        val totalService = response?.body()?.payload?.totalService
                        val totalServiceRound = totalService?.toFloat()?.let { Math.round(it) }

                        val totalTax = response?.body()?.payload?.totalTax
                        val totalTaxRound = totalTax?.toFloat()?.let { Math.round(it) }

                        val totalRound = response?.body()?.payload?.total?.toFloat()?.let { Math.round(it) }

                        // The voucher row is hidden when the voucher rounds to exactly 0 or is absent.
                        if(voucherRound == 0){
                            llVoucher.visibility = View.GONE
                        } else if(voucherRound == null){
                            llVoucher.visibility = View.GONE
                        }

                        val subtotalFormat = setCurrencyFormat(subtotalRound.toString())
                        // A missing voucher is formatted as 0, so the discount text still reads as
                        // zero even though its row is hidden.
                        val diskonFormat = setCurrencyFormat((voucherRound ?: 0).toString())
                        val totalServiceFormat = setCurrencyFormat(totalServiceRound.toString())
                        val totalTaxFormat = setCurrencyFormat(totalTaxRound.toString())
                        val totalAmountFormat = setCurrencyFormat(totalRound.toString())

                        // Dropping the last two characters removes the decimal digits but keeps
                        // the separator. For example, 15000 formats to "15,000.00" and shows as
                        // "Rp. 15,000.-"; the separators follow the default locale.
                        txtSubtotal.text = "Rp. "+subtotalFormat.substring(0,subtotalFormat.length - 2)+"-"
                        txtDiskon.text = "Rp. "+diskonFormat.substring(0,diskonFormat.length - 2)+"-"
                        txtTotalService.text = "Rp. "+totalServiceFormat.substring(0,totalServiceFormat.length - 2)+"-"
                        txtTotalTax.text = "Rp. "+totalTaxFormat.substring(0,totalTaxFormat.length - 2)+"-"
                        txtTotalAmount.text = "Rp. "+totalAmountFormat.substring(0,totalAmountFormat.length - 2)+"-"
                    }
                } else if(resultCode == "001"){
                    // Shows the server's own description; if that field is absent, the dialog text
                    // is "null".
                    val msgError = "${response?.body()?.status?.statusDesc}"
                    dialogError(msgError)

                }else {
                    withContext(Dispatchers.Main) {
                        dialogError("Failed to get detail item request. Please try again")
                    }
                }
            }
        }
    }

    /**
     * Parses the text as a Double, so callers must pass a numeric string. The pattern groups
     * thousands and always keeps two decimals, so "1234567" gives "1,234,567.00" in an English
     * locale.
     */
    fun setCurrencyFormat(amount: String): String {
        return DecimalFormat("###,###,##0.00").format(amount.toDouble())
    }

    fun onGetDataMyRequest(data: List<MyRequestModel>) {
        // An empty list returns early, so the previous adapter and items stay on screen.
        if (data.isNotEmpty()) {
            dataMyRequest = data

            listMyRequest.clear()
            dataMyRequest?.let { listMyRequest.addAll(it) }
            // A new adapter is created on every update instead of notifying the existing one.
            val adapter = ListMyRequestRestoAdapter(listMyRequest)
            findViewById<RecyclerView>(R.id.rvItem).adapter = adapter

            // Item clicks are accepted but do nothing on this screen.
            adapter.setOnItemClickCallback(object : ListMyRequestRestoAdapter.OnItemClickCallback {
                override fun onItemClicked(data: MyRequestModel) {

                }
            })

        }
    }

    /**
     * Shows a warning with one OK button that only dismisses it; nothing is retried.
     */
    fun dialogError(msg:String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)

        builder.setPositiveButton("OK") { dialog,
                                          which ->
            dialog.dismiss()
        }

        builder.setMessage(msg)

        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Same single-button dialog as dialogError, with a success title.
     */
    fun dialogSuccess(msg:String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)

        builder.setPositiveButton("OK") { dialog,
                                          which ->
            dialog.dismiss()
        }

        builder.setMessage(msg)

        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }
}
