/*
 * Shows the details of one active stay, either upcoming or ongoing, chosen by a type read from the
 * "detailActiveRoom" preferences along with the stay id and room number. init() builds one
 * session-and-payload request from those values and the stored login, starts the matching detail
 * fetch and a member-point fetch on lifecycleScope, and wires the check-in, breakfast-voucher and
 * request-service entries. The public fields voucherBreakfast, pax, usedBreakfast and pointMember
 * and the onGetData methods are where loaded data lands. The breakfast sheet and the point dialog
 * read those fields only when opened, so they show whatever has arrived by then. Hand-offs to
 * other screens go through SharedPreferences written with commit() before the next activity
 * starts.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.IncludeResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.model.room.SummaryOfChargesResponse
import com.garlevio.bojafarmstayhotel.model.service.DetailOnGoingResponse
import com.garlevio.bojafarmstayhotel.model.service.DetailUpComingResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.ListPreferenceAdapter
import com.garlevio.bojafarmstayhotel.ui.adapter.ListSummaryChargeAdapter
import com.garlevio.bojafarmstayhotel.ui.trips.service.ServiceTripsActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder

import java.text.DecimalFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Response

/**
 * Screen for one stay. Views are bound in onCreate before init() runs, because init() changes
 * their visibility and sets their listeners straight away.
 */
class DetailOnGoingActivity : AppCompatActivity() {

    lateinit var txtRoomName: TextView
    lateinit var txtCategoriBed: TextView
    lateinit var txtConfirmationNumber: TextView
    lateinit var txtPeriod: TextView
    lateinit var txtGuestSum: TextView
    lateinit var txtTotalPriceRoom: TextView
    lateinit var rlBackgroundRoomImage: ImageView
    lateinit var txtFullname: TextView
    lateinit var txtPhoneNumber: TextView
    lateinit var txtEmail: TextView
    lateinit var txtAddress: TextView
    private lateinit var txtRoomNumber: TextView
    private lateinit var llCheckIn: LinearLayout
    private lateinit var txtTitlePreference: TextView
    private lateinit var txtDescPreference: TextView
    lateinit var llBreakfast: LinearLayout
    private lateinit var rlBreakfast: RelativeLayout
    private lateinit var rlRequestService: RelativeLayout
    private lateinit var btnPoint: ImageView
    val api: ApiService = ApiFactory.apiService
    /**
     * Backing lists handed to the adapters; each refresh clears and refills the same instance
     * rather than replacing it.
     */
    private val listSummary = ArrayList<SummaryOfChargesResponse>()
    private val listPreference = ArrayList<IncludeResponse>()
    var idRoom = ""
    private var roomNumber = ""
    /**
     * Read by the breakfast sheet on every open; nothing in this class writes it after its
     * initializer.
     */
    var voucherBreakfast = ""
    private var dataSummary: List<SummaryOfChargesResponse>? = null
    private var dataPreference: List<IncludeResponse>? = null
    /**
     * Kept as strings because they are only shown in the "Pax : used/pax" line, for example "1"
     * and "2" give "Pax : 1/2".
     */
    var pax = "0"
    var usedBreakfast = "0"
    /**
     * Shown in the point dialog as "Your Point : n"; nothing in this class assigns it.
     */
    var pointMember = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_on_going)

        // Both lists get a layout manager here, but an adapter only once onGetDataSummary or
        // onGetDataPreference receives non-empty data.
        val rvSummary = findViewById<RecyclerView>(R.id.rvSummary)
        rvSummary.setHasFixedSize(true)
        rvSummary.layoutManager = LinearLayoutManager(this)

        val rvPreference = findViewById<RecyclerView>(R.id.rvPreference)
        rvPreference.setHasFixedSize(true)
        rvPreference.layoutManager = LinearLayoutManager(this)

        txtRoomName = findViewById(R.id.txtRoomName)
        txtCategoriBed = findViewById(R.id.txtCategoriBed)
        txtConfirmationNumber = findViewById(R.id.txtConfirmationNumber)
        txtPeriod = findViewById(R.id.txtPeriod)
        txtGuestSum = findViewById(R.id.txtGuestSum)
        txtTotalPriceRoom = findViewById(R.id.txtTotalPriceRoom)
        rlBackgroundRoomImage = findViewById(R.id.roomImage)
        llCheckIn = findViewById(R.id.llCheckIn)
        txtRoomNumber = findViewById(R.id.txtRoomNumber)
        txtFullname = findViewById(R.id.txtFullname)
        txtPhoneNumber = findViewById(R.id.txtPhoneNumber)
        txtEmail = findViewById(R.id.txtEmail)
        txtAddress = findViewById(R.id.txtAddress)
        txtTitlePreference = findViewById(R.id.txtTitlePreference)
        txtDescPreference = findViewById(R.id.txtDescPreference)
        llBreakfast = findViewById(R.id.llBreakfast)
        rlBreakfast = findViewById(R.id.rlBreakfast)
        btnPoint = findViewById(R.id.btnPoint)

        val btnBack: ImageView = findViewById(R.id.btnBack)
        rlRequestService = findViewById(R.id.rlRequestService)

        btnBack.setOnClickListener {
            // Finishes the screen the way system Back does by default, so onPause sees isFinishing
            // and clears the hand-off values.
            super.onBackPressed()
        }

        btnPoint.setOnClickListener{
            showPoint()
        }
        init()
    }

    fun init(){

        // The type default is a single space, which never equals "UPCOMING". A missing type
        // therefore takes the ongoing branch.
        val shared = getSharedPreferences("detailActiveRoom", Context.MODE_PRIVATE)
        val type = shared.getString("type" , " ")
        idRoom = shared.getString("id" , " ").toString()
        roomNumber = shared.getString("roomNumber" , "-").toString()

        val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = userLogin.getString("accessToken", " ")
        val userId = userLogin.getString("userId", " ")

        // The timestamp is formatted in UTC, not in the device's zone, so the server gets the same
        // clock whatever the phone's time zone is.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
        val timestamp = formatter.format(Instant.now())

        val session = SessionResponse()
        session.userId = userId
        session.timestamp = timestamp

        val payloadResponse = PayloadResponse()
        payloadResponse.id = idRoom

        val room = RoomRequest()
        room.session = session
        room.payload = payloadResponse

        // An upcoming stay shows the check-in entry and hides the room number. An ongoing stay
        // does the reverse, showing "Room Number : -" when no number was stored.
        if (type == "UPCOMING"){
            getDetailUpComing(room, accessToken.toString())
            txtRoomNumber.visibility = View.GONE

        }else{
            getDetailOnGoing(room, accessToken.toString())
            llCheckIn.visibility = View.GONE
            txtRoomNumber.text = "Room Number : $roomNumber"
            txtRoomNumber.visibility = View.VISIBLE
        }

        // Read once per init() and captured by the breakfast listener, so the sheet keeps this
        // value while the screen is open. showPoint reads it again on each call.
        val mobileConfig = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val colorPrimary = mobileConfig.getString("colorPrimary" , "FF40C4FF")

        // Runs for both stay types with the same request object; getPoinMember sends only its
        // session part.
        getPoinMember(room, accessToken.toString())
        llCheckIn.setOnClickListener {
            goToCheckIn(idRoom)
        }

        rlBreakfast.setOnClickListener {
            val bottomSheetDialog = BottomSheetDialog(
                this@DetailOnGoingActivity,
                R.style.BottomSheetDialogTheme
            )
            val bottomSheetView = LayoutInflater.from(applicationContext).inflate(
                R.layout.layout_qr_voucher,
                findViewById<LinearLayout>(R.id.bottomSheetEditName)
            )

            // The button is tinted only when a configured color differs from the default string.
            // The value is parsed as "#" plus the stored hex, and a malformed value makes
            // parseColor throw.
            if (colorPrimary != "FF40C4FF"){
                val btnSaveName: Button = bottomSheetView.findViewById(R.id.btnSaveName)
                btnSaveName.setBackgroundColor(Color.parseColor("#$colorPrimary"))
            }

            // The sheet is built anew on each tap, so the QR code always encodes the current
            // voucherBreakfast.
            val multiFormatWriter = MultiFormatWriter()
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            try {
                // Screen width is used for both sides, so the code is square; a 1080-pixel-wide
                // screen gives a 1080 by 1080 matrix.
                val bitMatrix = multiFormatWriter.encode(voucherBreakfast, BarcodeFormat.QR_CODE, width, width)
                val barcodeEncoder = BarcodeEncoder()
                val bitmap = barcodeEncoder.createBitmap(bitMatrix)
                bottomSheetView.findViewById<ImageView>(R.id.qrCode).setImageBitmap(bitmap)
            } catch (e: WriterException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                // No voucher code (detail not loaded yet, or none for this stay): no QR code.
                e.printStackTrace()
            }

            // The text lines are set even when encoding failed, so the sheet still opens without
            // an image.
            bottomSheetView.findViewById<TextView>(R.id.txtVoucherCode).text = "Voucher Code : $voucherBreakfast"
            bottomSheetView.findViewById<TextView>(R.id.txtPax).text = "Pax : $usedBreakfast/$pax"
            bottomSheetView.findViewById<Button>(R.id.btnSaveName).setOnClickListener {
                bottomSheetDialog.dismiss()
            }

            bottomSheetDialog.setContentView(bottomSheetView)
            bottomSheetDialog.show()
        }

        rlRequestService.setOnClickListener {
            // This local shadows the outer shared; the values are committed synchronously so they
            // are stored before ServiceTripsActivity starts.
            val shared = getSharedPreferences("service", Context.MODE_PRIVATE)
            val editor = shared.edit()
            editor.putString("RoomNumber", roomNumber)
            editor.putString("idRoom", idRoom)
            editor.commit()
            goToRequestService()
        }
    }

    /**
     * "detailActiveRoom" is cleared once the screen is closed, so the hand-off values must be
     * written again before this screen is shown next; a screen recreated (e.g. on rotation) still
     * reads them in init().
     */
    override fun onPause() {
        if (isFinishing) {
            val shared = getSharedPreferences("detailActiveRoom", Context.MODE_PRIVATE)
            val editor = shared.edit()
            editor.clear()
            editor.commit()
        }
        super.onPause()
    }

    /**
     * Passes the id through the "idCheckIn" preferences rather than the Intent, committing before
     * startActivity so CheckInActivity finds it on start.
     */
    fun goToCheckIn(id : String){
        val shared = getSharedPreferences("idCheckIn", Context.MODE_PRIVATE)
        val editor = shared.edit()
        editor.putString("id", id)
        editor.commit()
        val intent = Intent(this, CheckInActivity::class.java)
        startActivity(intent)
    }

    /**
     * The request body is built on the calling thread and only the network call runs on
     * Dispatchers.IO. It is tied to this activity, so closing the screen cancels the request.
     */
    @OptIn(DelicateCoroutinesApi::class)
    fun getDetailUpComing(room: RoomRequest, accessToken: String) {
        val jsonSession = JSONObject()
        jsonSession.put("userId",room.session?.userId)
        jsonSession.put("timestamp", room.session?.timestamp)

        val jsonPayload = JSONObject()
        jsonPayload.put("id",room.payload?.id)

        val jsonObjectRequestRoom = JSONObject()
        jsonObjectRequestRoom.put("session", jsonSession)
        jsonObjectRequestRoom.put("payload", jsonPayload)

        val mediaTypeJson = "application/json".toMediaTypeOrNull()
        val objectAsRequestBody = jsonObjectRequestRoom.toString().toRequestBody(mediaTypeJson)
        // response always starts out holding null; this function never reads it afterwards.
        val response = Ref.ObjectRef<Response<DetailUpComingResponse>?>()
        lifecycleScope.launch(Dispatchers.IO) {
            DetailUpComingFetch(this@DetailOnGoingActivity,response , accessToken, objectAsRequestBody).run()
        }
    }

    fun setCurrencyFormat(amount: String): String? {
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }

    fun goToRequestService(){
        val intent = Intent(this, ServiceTripsActivity::class.java)
        startActivity(intent)
    }

    /**
     * Same request shape and threading as getDetailUpComing; only the response type and the fetch
     * class differ.
     */
    @OptIn(DelicateCoroutinesApi::class)
    fun getDetailOnGoing(room: RoomRequest, accessToken: String) {
        val jsonSession = JSONObject()
        jsonSession.put("userId",room.session?.userId)
        jsonSession.put("timestamp", room.session?.timestamp)

        val jsonPayload = JSONObject()
        jsonPayload.put("id",room.payload?.id)

        val jsonObjectRequestRoom = JSONObject()
        jsonObjectRequestRoom.put("session", jsonSession)
        jsonObjectRequestRoom.put("payload", jsonPayload)

        val mediaTypeJson = "application/json".toMediaTypeOrNull()
        val objectAsRequestBody = jsonObjectRequestRoom.toString().toRequestBody(mediaTypeJson)
        val response = Ref.ObjectRef<Response<DetailOnGoingResponse>?>()
        lifecycleScope.launch(Dispatchers.IO) {
            DetailOnGoingFetch(this@DetailOnGoingActivity,response , accessToken, objectAsRequestBody).run()
        }
    }

    /**
     * The body holds only the session, so the payload id in room is not sent for points.
     */
    @OptIn(DelicateCoroutinesApi::class)
    fun getPoinMember(room: RoomRequest, accessToken: String) {
        val jsonSession = JSONObject()
        jsonSession.put("userId",room.session?.userId)
        jsonSession.put("timestamp", room.session?.timestamp)

        val jsonObjectRequestRoom = JSONObject()
        jsonObjectRequestRoom.put("session", jsonSession)

        val mediaTypeJson = "application/json".toMediaTypeOrNull()
        val objectAsRequestBody = jsonObjectRequestRoom.toString().toRequestBody(mediaTypeJson)
        val response = Ref.ObjectRef<Response<RoomResponse>?>()
        lifecycleScope.launch(Dispatchers.IO) {
            PoinMemberFetch(this@DetailOnGoingActivity,response , accessToken, objectAsRequestBody).run()
        }
    }

    /**
     * Each call builds and shows a new dialog, so repeated errors stack. The OK button is handled
     * by DialogErrorClickListener.
     */
    fun dialogError(msg: String){
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Warning")
        alertDialog.setIcon(R.mipmap.ic_dip)
        alertDialog.setPositiveButton("OK", DialogErrorClickListener)
        alertDialog.setMessage(msg)
        alertDialog.show()
    }

    /**
     * An empty list is ignored, so the adapter and rows from an earlier non-empty result stay on
     * screen. A non-empty list gets a fresh adapter each time.
     */
    fun onGetDataSummary(data: List<SummaryOfChargesResponse>){
        if (data.isNotEmpty()){
            this.dataSummary = data
            listSummary.clear()
            this.dataSummary?.let { listSummary.addAll(it) }
            val listSummaryChargeAdapter = ListSummaryChargeAdapter(listSummary)
            findViewById<RecyclerView>(R.id.rvSummary).adapter = listSummaryChargeAdapter
            listSummaryChargeAdapter.setOnItemClickCallback(SummaryItemClickListener())
        }
    }

    /**
     * Unlike the summary list, an empty result hides the preference title and description. The
     * list's old adapter and rows are left as they were.
     */
    fun onGetDataPreference(data: List<IncludeResponse>){
        if (data.isEmpty()){
            txtTitlePreference.visibility = View.GONE
            txtDescPreference.visibility = View.GONE
        }else{
            txtTitlePreference.visibility = View.VISIBLE
            txtDescPreference.visibility = View.VISIBLE
            this.dataPreference = data
            listPreference.clear()
            this.dataPreference?.let { listPreference.addAll(it) }
            val listPreferenceAdapter = ListPreferenceAdapter(listPreference)
            findViewById<RecyclerView>(R.id.rvPreference).adapter = listPreferenceAdapter
            listPreferenceAdapter.setOnItemClickCallback(PreferenceItemClickListener())
        }
    }

    /**
     * The dialog's views are looked up only after show(), because AlertDialog installs its content
     * view when shown.
     */
    fun showPoint() {
        val builder = AlertDialog.Builder(this).setView(
            LayoutInflater.from(this@DetailOnGoingActivity).inflate(
                R.layout.dialog_point_info, null
            )
        )
        val mobileConfig = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val colorPrimary = mobileConfig.getString("colorPrimary" , "FF40C4FF")
        // colorPrimary is read fresh here on every call, unlike the breakfast sheet's captured
        // copy.
        val dialog = builder.show()
        if (colorPrimary != "FF40C4FF" && dialog != null){
            val btnVerify: Button? = dialog.findViewById(R.id.btnVerify)
            btnVerify?.setBackgroundColor(Color.parseColor("#$colorPrimary"))
        }
        dialog?.findViewById<TextView>(R.id.txtYourPoint)?.text =
            "Your Point : $pointMember"
        // The verify button only dismisses this dialog instance through
        // ShowPointDismissClickListener.
        dialog?.findViewById<Button>(R.id.btnVerify)?.setOnClickListener(ShowPointDismissClickListener(dialog))
    }

    /**
     * Turns the flag into the option set the Regex constructor takes, and indexesOf passes its
     * ignoreCase through here. With the default true, "aXA".indexesOf("a") gives [0, 2]. Because
     * the pattern is a regex and matches don't overlap, "aaa".indexesOf("aa") gives [0].
     */
    fun ignoreCaseOpt(ignoreCase: Boolean): Set<RegexOption> =
        if (ignoreCase) setOf(RegexOption.IGNORE_CASE) else emptySet()

    // Start offsets of every match of the pattern in the receiver; a null receiver counts as empty
    fun String?.indexesOf(pat: String, ignoreCase: Boolean = true): List<Int> =
        Regex(pat, ignoreCaseOpt(ignoreCase))
            .findAll(this ?: "")
            .map { it.range.first }
            .toList()
}
