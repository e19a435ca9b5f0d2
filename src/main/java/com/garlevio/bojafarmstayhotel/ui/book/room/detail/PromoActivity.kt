/*
 * Lets the user pick a voucher for a room booking and passes the choice back through shared
 * preferences. init binds the views, restores any voucher stored under voucherDetail, and starts
 * getVoucher, which sends the stay details from the room preferences and passes the list from a
 * "000" reply to onGetDataVoucher. Tapping a listed voucher picks a base total and calls
 * checkVoucher. A "000" reply from checkVoucher shows the voucher as applied and records its type
 * and combine flag in the fields. Pressing btnVoucher then writes code, description, type and flag
 * to voucherDetail and leaves the screen.
 */
package com.garlevio.bojafarmstayhotel.ui.book.room.detail

import android.content.ContentValues.TAG
import android.content.Context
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
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.login.PasswordResponse
import com.garlevio.bojafarmstayhotel.model.room.PayloadVoucherResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.VoucherResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.ListVoucherAdapter
import com.garlevio.bojafarmstayhotel.util.Constants
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

/**
 * Both network calls run in lifecycleScope, so if the activity is destroyed the coroutine is
 * cancelled and a late reply never touches the views.
 */
class PromoActivity : AppCompatActivity() {

    val api = ApiFactory.apiService

    private lateinit var llNoData: LinearLayout
    /**
     * Backing list for every ListVoucherAdapter built here; it is cleared and refilled from each
     * non-empty server list.
     */
    private val listVoucher = ArrayList<PayloadVoucherResponse>()
    /**
     * Holds the last non-empty list from getVoucher; an empty reply leaves it as it was.
     */
    private var dataVoucher: List<PayloadVoucherResponse>? = null
    /**
     * Type and combine flag of the voucher shown as applied. They start empty until init restores
     * a stored voucher or checkVoucher gets a "000" reply, and btnVoucher saves them as they are.
     */
    var discountTypeVoucher = ""
    var canBeCombineVoucher = ""

    private lateinit var txtVoucherCode: TextView
    private lateinit var txtSuccess : TextView
    private lateinit var txtFailed : TextView
    private lateinit var btnVoucher: RelativeLayout
    private lateinit var llSuccess: LinearLayout
    private lateinit var llFailed: LinearLayout
    private lateinit var rvVoucher: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promo)
        init()
    }

    fun init(){
        val btnBack : ImageView = findViewById(R.id.btnBack)
        txtVoucherCode = findViewById(R.id.txtVoucherCode)
        btnVoucher = findViewById(R.id.btnVoucher)
        llFailed = findViewById(R.id.llFailed)
        llSuccess = findViewById(R.id.llSuccess)
        txtSuccess = findViewById(R.id.txtSuccess)
        txtFailed = findViewById(R.id.txtFailed)
        llNoData = findViewById(R.id.llNoData)
        rvVoucher = findViewById(R.id.rvVoucher)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvVoucher.setHasFixedSize(true)
        rvVoucher.layoutManager = layoutManager

        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        val vou = getSharedPreferences("voucherDetail", Context.MODE_PRIVATE)
        val discount = vou.getString("discCode", "-")
        val discountDesc = vou.getString("discDesc", "-")

        // "-" is the default used when nothing is stored; any other value is a voucher saved by an
        // earlier visit, which is shown as already applied with its stored type and combine flag.
        if (!discount.equals("-")){
            txtVoucherCode.text = discount
            txtSuccess.text = discountDesc
            llSuccess.visibility = View.VISIBLE
            discountTypeVoucher = vou.getString("discountType", "").toString()
            canBeCombineVoucher = vou.getString("canBeCombineVoucher", "").toString()
        }

        // An empty code means nothing was restored, prefilled or accepted, so nothing is saved.
        // commit writes synchronously, so the four values are stored before the screen is left.
        btnVoucher.setOnClickListener {
            val code = txtVoucherCode.text.toString()
            if (code.isNullOrEmpty()){
                dialogError("Voucher code is empty")
            }else{
                val voucher = getSharedPreferences("voucherDetail", Context.MODE_PRIVATE).edit()
                voucher.putString("discCode", txtVoucherCode.text.toString())
                voucher.putString("discDesc", txtSuccess.text.toString())
                voucher.putString("discountType", discountTypeVoucher)
                voucher.putString("canBeCombineVoucher", canBeCombineVoucher)
                voucher.commit()
                super.onBackPressed()
            }
        }

        // Without a stored login the default "-" is sent as the userId in the session.
        val sharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val userId = sharedPreferences.getString("userId", "-")

        // Formatting an Instant with a pattern needs a zone or format throws; UTC makes the
        // timestamp independent of the device's time zone.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(
            ZoneOffset.UTC)
        var date = formatter.format(java.time.Instant.now())

        var session = SessionResponse()
        session.userId = userId
        session.timestamp = date

        val voucherData = getSharedPreferences("room", Context.MODE_PRIVATE)
        // This runs after the restore above, so it replaces a restored code in the text while the
        // restored description, type and flag stay.
        if (voucherData.getString("discType", "-").equals("General Discount")){
            txtVoucherCode.text = voucherData.getString("discCodeAwal", "-")
        }

        // getVoucher reads only discSebelumnya from this payload; "-" is sent for it on every load
        // from init.
        var payload = PayloadResponse()
        payload.discSebelumnya = "-"

        var room = RoomRequest()
        room.session = session
        room.payload = payload

        getVoucher(room)

    }

    /**
     * Asks the server whether discCode applies to roomId at totalPriceSoc. discountType and
     * canBeCombine are not sent; they are only copied into the fields when the reply is "000".
     */
    fun checkVoucher(room: RoomRequest, roomId:String, totalPriceSoc:String, discCode:String,
                        discountType:String, canBeCombine:String){

        val jsonObjectSession = JSONObject()
        jsonObjectSession.put("userId", room.session?.userId)
        jsonObjectSession.put("timestamp", room.session?.timestamp)

        val jsonObjectPayload = JSONObject()
        jsonObjectPayload.put("roomId", roomId)
        jsonObjectPayload.put("totalPriceSoc", totalPriceSoc)
        jsonObjectPayload.put("discCode", discCode)

        val jsonObjectMain = JSONObject()
        jsonObjectMain.put("session",jsonObjectSession)
        jsonObjectMain.put("payload",jsonObjectPayload)

        val jsonObject = jsonObjectMain.toString()
        val body: RequestBody = jsonObject.toRequestBody("application/json".toMediaTypeOrNull())
        var response:Response<PasswordResponse>? = null

        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
            }

            // withTimeoutOrNull cancels the call after Constants.REQUEST_TIMEOUT. On a timeout or
            // a caught exception, response stays null.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.checkVoucher(body)
                } catch (e: Exception) {
                    Log.d(TAG, "catch checkVoucher: " + e.message)
                }
            }

            withContext(Dispatchers.Main) {
                // A missing response or body turns into the string "null", which is neither "000"
                // nor "001" and so reaches the error dialog.
                val resCode = response?.body()?.status?.statusCode
                val rcode = resCode.toString()
                Log.e("TAG", "Status Code : $rcode")

                if (rcode == "000") {
                    withContext(Dispatchers.Main) {
                        llFailed.visibility = View.GONE
                        llSuccess.visibility = View.VISIBLE
                        txtSuccess.text = response?.body()?.status?.statusDesc.toString()
                        // Besides init's restore of a stored voucher, only a "000" reply records
                        // the type and combine flag of the chosen voucher; btnVoucher later stores
                        // these values, so they always belong to the voucher shown as applied.
                        txtVoucherCode.setText(discCode)

                        btnVoucher.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.light_blue_A200));
                        discountTypeVoucher = discountType
                        canBeCombineVoucher = canBeCombine
                    }
                }else if (rcode == "001"){
                    // With the code cleared, btnVoucher reports an empty code instead of saving.
                    // The fields still hold the type and flag of any earlier accepted voucher.
                    llFailed.visibility = View.VISIBLE
                    llSuccess.visibility = View.GONE
                    txtFailed.text = response?.body()?.status?.statusDesc.toString()

                    txtVoucherCode.setText("")

                    btnVoucher.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.gray));
                }
                else {
                    withContext(Dispatchers.Main) {
                        dialogError("Failed to get checkVoucher List. Please try again")
                    }
                }
            }
        }
    }

    /**
     * Loads the vouchers for the stay stored in the room preferences. Missing values are sent as
     * "0" nights and as a single space for each date.
     */
    fun getVoucher(room: RoomRequest){
        val jsonObjectSession = JSONObject()
        jsonObjectSession.put("userId", room.session?.userId)
        jsonObjectSession.put("timestamp", room.session?.timestamp)

        val voucherData = getSharedPreferences("room", Context.MODE_PRIVATE)
        val totalMalam = voucherData.getString("totalMalam", "0")
        val startDate = voucherData.getString("startDate", " ")
        val endDate = voucherData.getString("endDate", " ")

        val jsonObjectPayload = JSONObject()
        jsonObjectPayload.put("discSebelumnya", room.payload?.discSebelumnya)
        jsonObjectPayload.put("totalMalam", totalMalam)
        jsonObjectPayload.put("startDate", startDate)
        jsonObjectPayload.put("endDate", endDate)

        val jsonObjectMain = JSONObject()
        jsonObjectMain.put("session",jsonObjectSession)
        jsonObjectMain.put("payload",jsonObjectPayload)

        val jsonObject = jsonObjectMain.toString()
        val body: RequestBody = jsonObject.toRequestBody("application/json".toMediaTypeOrNull())
        var response:Response<VoucherResponse>? = null

        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
            }

            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.loadVoucher(body)
                } catch (e: Exception) {
                    Log.d(TAG, "catch getNotificationList: " + e.message)
                }
            }

            withContext(Dispatchers.Main) {
                // Only a "000" reply with a non-null payload fills the list. "001" is ignored
                // silently, and any other code shows the error dialog, including "null" after a
                // timeout or failure.
                val resCode = response?.body()?.status?.statusCode
                val rcode = resCode.toString()
                if (rcode == "000") {
                        withContext(Dispatchers.Main) {
                            val vouchers =
                                response?.body()?.payload
                            if (vouchers != null) {
                                onGetDataVoucher(vouchers)
                            }
                        }

                } else if (rcode == "001") {
                }else {
                    withContext(Dispatchers.Main) {
                        dialogError("Failed to get notification List. Please try again")
                    }
                }
            }
        }
    }

    /**
     * Shows the server's vouchers and wires each tap to checkVoucher.
     */
    fun onGetDataVoucher(data: List<PayloadVoucherResponse>) {
        // An empty list only reveals the no-data view; the previous list and adapter stay on
        // screen.
        if (data.isEmpty()){
            llNoData.visibility = View.VISIBLE
        }else{
            dataVoucher = data
            listVoucher.clear()

            dataVoucher?.let {
                listVoucher.addAll(it)
            }

            // A new adapter is built on each call and the click callback is registered on it, so
            // only the latest list responds to taps.
            val adapter = ListVoucherAdapter(listVoucher)
            rvVoucher.adapter = adapter

            adapter.setOnItemClickCallback(object : ListVoucherAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: PayloadVoucherResponse) {
                    if (dataList != null) {
                        val sharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                        val userId = sharedPreferences.getString("userId", "-")

                        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
                        var date = formatter.format(java.time.Instant.now())

                        var session = SessionResponse()
                        session.userId = userId
                        session.timestamp = date

                        var room = RoomRequest()
                        room.session = session

                        // These locals shadow the fields of the same name and are read from the
                        // room preferences, not from voucherDetail. The fields stay untouched
                        // until checkVoucher succeeds.
                        val voucherData = getSharedPreferences("room", Context.MODE_PRIVATE)
                        val canBeCombineVoucher = voucherData.getString("canBeCombine", "-")
                        val discountTypeVoucher = voucherData.getString("discountTypeAwal", "-")
                        var totalPriceSoc = ""

                        // Both branches apply the same test. If the tapped voucher's canBeCombine
                        // equals the stored discountTypeAwal, or the stored canBeCombine equals
                        // its discountType, the total after the earlier discount is sent. For
                        // example, with a stored flag of "-" and no match on type, the
                        // undiscounted totalPriceSoc is sent. Either total defaults to "0" when it
                        // is missing.
                        if (canBeCombineVoucher.equals("-")){
                            Log.e("TAG","KOSONG Combine")
                            totalPriceSoc = if (dataList.canBeCombine.toString().equals(discountTypeVoucher) ||
                                canBeCombineVoucher.equals(dataList.discountType.toString())){
                                voucherData.getString("totalSocAfterDisc", "0").toString()
                            }else{
                                voucherData.getString("totalPriceSoc", "0").toString()
                            }
                        }else{
                            totalPriceSoc = if (dataList.canBeCombine.toString().equals(discountTypeVoucher) ||
                                canBeCombineVoucher.equals(dataList.discountType.toString())){
                                voucherData.getString("totalSocAfterDisc", "0").toString()
                            }else{
                                voucherData.getString("totalPriceSoc", "0").toString()
                            }
                        }

                        // A missing roomId is sent as a single space.
                        val roomId =   voucherData.getString("roomId", " ")

                        // The tapped voucher's code is checked. Its type and combine flag are
                        // passed along so that a "000" reply can record them for btnVoucher.
                        checkVoucher(room,roomId.toString(),totalPriceSoc,
                            dataList.discountCode.toString(), dataList.discountType.toString(),
                            dataList.canBeCombine.toString())
                    }
                }
            })

            llNoData.visibility = View.GONE
        }
    }

    /**
     * Builds a "Success" alert whose OK button only dismisses it.
     */
    fun dialogSuccess(msg:String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Same alert titled "Warning". It is used for an empty voucher code and for replies other than
     * "000" and "001".
     */
    fun dialogError(msg:String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

}
