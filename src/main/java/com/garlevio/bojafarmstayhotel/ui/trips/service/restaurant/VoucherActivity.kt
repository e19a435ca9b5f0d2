/*
 * Loads the restaurant vouchers from the server, lets the user check one, and hands the chosen
 * code and its discount back to the previous screen through shared preferences. onCreate calls
 * init, which binds the views, reads the order total from "detailVoucherResto", builds a session
 * from the "userLogin" user id and a UTC timestamp, and starts getVoucher. A successful list
 * reaches onGetDataVoucher, whose item click calls checkVoucher. A "000" reply there sets
 * totalDiskon and checkedCode, which the save button reads when it writes the voucher back to
 * "detailVoucherResto" before leaving.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.restaurant

import android.content.ContentValues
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
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.login.PasswordResponse
import com.garlevio.bojafarmstayhotel.model.room.PayloadVoucherResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.VoucherResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.ListVoucherAdapter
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

@Suppress("DEPRECATED_IDENTIFIER")
class VoucherActivity : AppCompatActivity() {

    private lateinit var btnVoucher: RelativeLayout
    private lateinit var txtVoucherCode: TextView
    var discountTypeVoucher: String = ""
    val api = ApiFactory.apiService
    /**
     * Backing list handed to ListVoucherAdapter; it is cleared and refilled on each non-empty load
     * so it only holds the latest server list.
     */
    private val listVoucher = ArrayList<PayloadVoucherResponse>()
    private var dataVoucher: List<PayloadVoucherResponse>? = null
    private lateinit var llFailed: LinearLayout
    private lateinit var llSuccess: LinearLayout
    private lateinit var txtSuccess: TextView
    private lateinit var txtFailed: TextView
    private lateinit var llNoData: LinearLayout
    /**
     * Discount value from the last "000" reply of checkVoucher, kept as text; if that reply has no
     * payload value, Kotlin's null toString stores the text "null".
     */
    var totalDiskon: String = ""
    /**
     * Code that produced totalDiskon; the save button compares the field text with it, so both
     * fields must be set together.
     */
    var checkedCode: String = ""
    /**
     * Read once in init, falling back to a single space when no token is stored, and sent with
     * both getVoucher and checkVoucher.
     */
    var accessToken: String = ""
    /**
     * Order total read from "detailVoucherResto" (default "0"), sent unchanged as payload "total"
     * in every checkVoucher request.
     */
    var total: String = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher)

        // All view binding, listeners and the first request happen in init, so no view field is
        // used before it runs.
        init()
    }

    fun init() {
        val ivBack: ImageView = findViewById(R.id.btnBack)
        txtVoucherCode = findViewById(R.id.txtVoucherCode)
        btnVoucher = findViewById(R.id.btnVoucher)
        llFailed = findViewById(R.id.llFailed)
        llSuccess = findViewById(R.id.llSuccess)
        txtSuccess = findViewById(R.id.txtSuccess)
        txtFailed = findViewById(R.id.txtFailed)
        llNoData = findViewById(R.id.llNoData)
        // Vertical list; setHasFixedSize is set because the adapter swap, not item changes, is
        // what updates the list.
        val llm = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvVoucher).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvVoucher).layoutManager = llm


        // Leaves without touching "detailVoucherResto", so any voucher saved earlier stays as it
        // was.
        ivBack.setOnClickListener {
            super.onBackPressed()
        }

        val detailVoucher =
            getSharedPreferences("detailVoucherResto", MODE_PRIVATE)
        // getString returns a nullable String; toString keeps the field non-null, and a missing
        // key gives "0".
        total = detailVoucher.getString("total", "0").toString()

        btnVoucher.setOnClickListener {
            val value = txtVoucherCode.text.toString()

            // Only an empty field is refused. Text that never passed checkVoucher is still saved,
            // but with no discount: totalDiskon belongs to the last checked code only.
            if (value.isEmpty()) {
                dialogError("Voucher code is empty")
            } else {
                val editor =
                    getSharedPreferences("detailVoucherResto", MODE_PRIVATE).edit()
                editor.putString("voucherCode", txtVoucherCode.text.toString())
                editor.putString("totalDiskon", if (value == checkedCode) totalDiskon else "0")
                // commit writes synchronously, so the code and discount are stored before the
                // previous screen resumes and reads them.
                editor.commit()
                super.onBackPressed()
            }
        }


        val userLogin = getSharedPreferences("userLogin", MODE_PRIVATE)
        // A missing user id is sent as "-" rather than dropped from the session.
        val userId = userLogin.getString("userId", "-")
        accessToken = userLogin.getString("accessToken", " ").toString()
        // Server timestamp in UTC with the pattern yyyy-MM-dd HH:mm:ss, independent of the device
        // time zone.
        val timestamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
            .format(Instant.now())
        var session = SessionResponse()
        session.userId = userId
        session.timestamp = timestamp

        val request = RoomRequest()
        request.session = session

        getVoucher(request, accessToken)
    }

    /**
     * Sends only a session object, {"session":{"userId":…,"timestamp":…}}, as the JSON body;
     * org.json drops a key whose value is null, so a null userId leaves that key out.
     */
    fun getVoucher(room: RoomRequest, accessToken: String) {

        val objectSession = JSONObject()
        objectSession.put("userId", room.session?.userId)
        objectSession.put("timestamp", room.session?.timestamp)
        val jsonObject = JSONObject()
        jsonObject.put("session", objectSession)
        val jsonString = jsonObject.toString()
        val requestBody =
            jsonString.toRequestBody("application/json".toMediaTypeOrNull())

        // Stays null if the call throws or the timeout fires first; the null then flows through
        // the safe calls below, sc.toString() gives "null", and the else branch shows the error
        // dialog.
        var dataResponse: Response<*>? = null

        // The network call runs on the IO dispatcher, and every view update afterwards switches
        // back to Main. The coroutine is cancelled when this activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {

            }
            // Gives up after Constants.REQUEST_TIMEOUT; the exception catch only logs, so both
            // failures look the same to the code below.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    dataResponse = api.loadVoucherResto(accessToken, requestBody)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch getVoucher: " + e.message.toString())
                }
            }
            withContext(Dispatchers.Main) {
                // A null response casts to null here instead of throwing, because the target type
                // is nullable.
                val respBody = dataResponse?.body() as VoucherResponse?
                val sc = respBody?.status?.statusCode
                // "000" fills the list, "001" does nothing visible, and any other value, including
                // "null" from a failed call, shows the error dialog.
                when (sc.toString()) {
                    "000" -> {
                        withContext(Dispatchers.Main) {
                            val responseBody = dataResponse?.body() as VoucherResponse?
                            val dataList = responseBody?.payload
                            // A "000" reply without a payload leaves the screen unchanged, with
                            // neither the list nor the no-data view shown.
                            if (dataList != null) {
                                onGetDataVoucher(dataList)
                            }
                        }

                    }
                    "001" -> {

                    }
                    else -> {
                        withContext(Dispatchers.Main) {
                            dialogError("Failed to get getVoucher List. Please try again")
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty list only shows llNoData; a non-empty one replaces the list contents, installs a
     * fresh adapter with a click callback, and hides llNoData.
     */
    fun onGetDataVoucher(data: List<PayloadVoucherResponse>) {
        if (data.isEmpty()) {
            llNoData.visibility = View.VISIBLE
        } else {
            dataVoucher = data
            listVoucher.clear()
            dataVoucher?.let { listVoucher.addAll(it) }

            val adapter = ListVoucherAdapter(listVoucher)
            findViewById<RecyclerView>(R.id.rvVoucher).adapter = adapter
            adapter.setOnItemClickCallback(object : ListVoucherAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: PayloadVoucherResponse) {
                    if (dataList != null) {
                        // Each tap builds a new session with the current time rather than reusing
                        // the one from init.
                        val userLogin = getSharedPreferences("userLogin", MODE_PRIVATE)
                        val userId = userLogin.getString("userId", "-")
                        val timestamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                            .withZone(ZoneOffset.UTC)
                            .format(Instant.now())
                        var session = SessionResponse()
                        session.userId = userId
                        session.timestamp = timestamp

                        val request = RoomRequest()
                        request.session = session
                        val dataRoom =
                            getSharedPreferences("dataRoom", MODE_PRIVATE)
                        var totalResult = ""

                        val canBeCombine = dataRoom.getString("canBeCombine", "-")
                        val discountTypeAwal = dataRoom.getString("discountTypeAwal", "-")
                        val discountTypeVariatif = dataList.discountType.toString()

                        if (canBeCombine.equals("-")) {
                            Log.e("TAG", "KOSONG Combine")
                            if (dataList.canBeCombine.toString()
                                    .equals(discountTypeAwal) || canBeCombine.equals(
                                    discountTypeVariatif
                                )
                            ) {
                                totalResult =
                                    dataRoom.getString("totalSocAfterDisc", "0")
                                        .toString()
                            } else {
                                totalResult =
                                    dataRoom.getString("totalPriceSoc", "0")
                                        .toString()
                            }
                        } else {
                            if (dataList.canBeCombine.toString().equals(discountTypeAwal) || canBeCombine.equals(
                                    discountTypeVariatif
                                )
                            ) {
                                totalResult =
                                    dataRoom.getString("totalSocAfterDisc", "0")
                                        .toString()
                            } else {
                                totalResult =
                                    dataRoom.getString("totalPriceSoc", "0")
                                        .toString()
                            }
                        }

                        // Room id comes from the "dataRoom" preferences with a single space as
                        // fallback, and is sent as text.
                        val roomId = dataRoom.getString("id", " ")
                        // The item's discount code is what checkVoucher sends and what ends up in
                        // the field on success.
                        checkVoucher(
                            request,
                            roomId.toString(),
                            dataList.discountCode.toString(),
                            dataList.discountType.toString(),
                            dataList.canBeCombine.toString()
                        )
                    }
                }
            })

            llNoData.visibility = View.GONE
        }
    }

    /**
     * Posts {"session":{…},"payload":{"total","roomId","discCode"}} and updates the result views.
     * For example, a "000" reply with payload value 5000 for code A sets totalDiskon to "5000" and
     * checkedCode to "A", so saving with "A" in the field stores discount "5000".
     */
    fun checkVoucher(
        room: RoomRequest,
        roomId: String,
        discCode: String,
        discountType: String,
        canBeCombine: String
    ) {

        val objectSession = JSONObject()
        objectSession.put("userId", room.session?.userId)
        objectSession.put("timestamp", room.session?.timestamp)
        val objectPayload = JSONObject()
        objectPayload.put("total", total)
        objectPayload.put("roomId", roomId)
        objectPayload.put("discCode", discCode)
        val jsonObject = JSONObject()
        jsonObject.put("session", objectSession)
        jsonObject.put("payload", objectPayload)
        val jsonString = jsonObject.toString()
        val requestBody =
            jsonString.toRequestBody("application/json".toMediaTypeOrNull())

        var dataResponse: Response<*>? = null

        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {

            }
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    dataResponse = api.checkVoucherResto(accessToken, requestBody)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch checkVoucher: " + e.message.toString())
                }
            }
            withContext(Dispatchers.Main) {
                // The reply is read as PasswordResponse; its status carries the message shown to
                // the user and its payload value is the discount.
                val respBody = dataResponse?.body() as PasswordResponse?
                val sc = respBody?.status?.statusCode
                Log.e("TAG", "Status Code : " + sc.toString())
                when (sc.toString()) {
                    "000" -> {
                        withContext(Dispatchers.Main) {
                            // Success and failure panels are toggled together so only one of them
                            // is visible after a check.
                            llFailed.visibility = View.GONE
                            llSuccess.visibility = View.VISIBLE
                            val statusMessage = dataResponse?.body() as PasswordResponse?
                            txtSuccess.text =
                                statusMessage?.status?.statusDesc.toString()
                            // Writing discCode into the field makes the saved text match
                            // checkedCode, so the discount is kept when the user saves without
                            // editing.
                            txtVoucherCode.text = discCode
                            btnVoucher.setBackgroundColor(
                                ContextCompat.getColor(
                                    applicationContext,
                                    R.color.light_blue_A200
                                )
                            )
                            val totalDisc = dataResponse?.body() as PasswordResponse?
                            totalDiskon =
                                totalDisc?.payload?.value.toString()
                            checkedCode = discCode
                        }

                    }
                    "001" -> {
                        // A rejected code clears the field, so saving right away is refused as
                        // empty. totalDiskon and checkedCode keep the values of any earlier
                        // successful check.
                        llFailed.visibility = View.VISIBLE
                        llSuccess.visibility = View.GONE
                        val statusMessage = dataResponse?.body() as PasswordResponse?
                        txtFailed.text = statusMessage?.status?.statusDesc.toString()
                        txtVoucherCode.text = ""
                        // The gray button marks that no checked code is currently in the field, in
                        // contrast to the blue set on success.
                        btnVoucher.setBackgroundColor(
                            ContextCompat.getColor(
                                applicationContext,
                                R.color.gray
                            )
                        )
                    }
                    else -> {
                        withContext(Dispatchers.Main) {
                            dialogError("Failed to get checkVoucher List. Please try again")
                        }
                    }
                }
            }
        }
    }

    /**
     * Modal warning with one OK button that only dismisses it; the user stays on this screen.
     */
    fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(this)

        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)

        builder.setPositiveButton("OK") { dialogInterface, which ->
            dialogInterface.dismiss()
        }
        builder.setMessage(msg)
        builder.show()

    }
}
