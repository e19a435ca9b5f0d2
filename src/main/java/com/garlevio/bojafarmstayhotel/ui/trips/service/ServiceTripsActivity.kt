/*
 * Shows the in-stay service menu for a guest's room: a grid of service tiles, a room picker and a
 * badge with the guest's request count. onCreate runs init, which binds every view, applies a
 * stored theme color, then starts four background calls: checkPMS can switch the grid to a
 * housekeeping-only set, getRoomNumber fills the picker list, getCallWithUS stores the number for
 * the call tile, and getMyRequest (through getMyRequestTotal) sets the badge. Each call runs on
 * the IO dispatcher and posts its view changes back through runOnUiThread. The room text doubles
 * as state: "-" means no room is chosen, blocks several tiles and picks the tile backgrounds in
 * getConditionMenu. Tile handlers pass the chosen room and clear old order data through shared
 * preferences before starting the next screen.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.ResponseChecking
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.myrequest.MyRequestResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.model.room.getRoomNumberResponse
import com.garlevio.bojafarmstayhotel.ui.trips.service.bath.BathActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.bedding.BeddingActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.housekeeping.HouseKeepingActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.myrequest.MyRequestActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.restaurant.RestaurantActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.towel.TowelActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.wifi.WifiActivity
import java.io.IOException
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

class ServiceTripsActivity : AppCompatActivity() {
    /**
     * Shared network service; in this class it is only called from coroutines launched on
     * Dispatchers.IO, never on the main thread.
     */
    internal val api = ApiFactory.apiService
    private lateinit var txtRoomNumber : TextView
    /**
     * Last non-empty room list from the server; listRoomNumber holds the same entries, and the
     * picker and the badge index into that list.
     */
    private var dataRoomNumber : List<PayloadResponse>? = null
    /**
     * Ids of the selected room: read from the "service" preferences in init, then replaced by
     * onGetRoomNumber or a picker choice. The restaurant tile saves both under "dataRoom".
     */
    var idRoom = ""
    var idNumber = ""
    /**
     * Picker entries in server order. A menu item id equals its index here, which
     * showPopupRoomNumber and getMyRequest rely on to map a choice back to an entry.
     */
    private var listRoomNumber = ArrayList<PayloadResponse>()
    private lateinit var menuRoomNumber: ImageView
    private lateinit var rlRestaurant: LinearLayout
    private lateinit var rlLaundry: LinearLayout
    private lateinit var rlRental: LinearLayout
    private lateinit var rlSpa: LinearLayout
    private lateinit var rlSport: LinearLayout
    private lateinit var rlMeeting: LinearLayout
    lateinit var txtTotalRequest: TextView
    lateinit var btnMyRequest: RelativeLayout
    private lateinit var rlWifi: LinearLayout
    private lateinit var icShop: ImageView
    private lateinit var rlCall: LinearLayout
    lateinit var rlBedding : LinearLayout
    lateinit var rlBath : LinearLayout
    lateinit var rlTowel: LinearLayout
    lateinit var rlHouseKeeping: LinearLayout
    private lateinit var rlRoomNumber: RelativeLayout
    /**
     * Only set from preferences in init; later room changes go to txtRoomNumber, which the tile
     * handlers read instead of this field.
     */
    var roomNumber = "-"
    /**
     * Number for the call tile. It stays empty until getCallWithUS receives a non-empty number,
     * and then the dial URI is just "tel:".
     */
    var numberCall: String? = ""
    private lateinit var llRowFacilities : LinearLayout
    private lateinit var llRowOthers : LinearLayout
    lateinit var llRowServices : LinearLayout
    lateinit var llRow2Services : LinearLayout
    lateinit var llRow2Facilities : LinearLayout
    lateinit var rlHeader2 : LinearLayout
    private lateinit var titleRoomFacilities : TextView
    private lateinit var titleRoomOthers : TextView
    lateinit var titleRoomServices : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_trips)
        init()
    }

    /**
     * Views are bound first, because the background calls started below later write to these
     * lateinit fields from runOnUiThread, and reading one unset would throw.
     */
    fun init(){
        rlRestaurant = findViewById(R.id.rlRestaurant)
        rlLaundry = findViewById(R.id.rlLaundry)
        rlRental = findViewById(R.id.rlRental)
        rlSpa = findViewById(R.id.rlSpa)
        rlSport = findViewById(R.id.rlSport)
        txtTotalRequest = findViewById(R.id.txtTotalRequest)
        rlMeeting = findViewById(R.id.rlMeeting)
        btnMyRequest = findViewById(R.id.btnMyRequest)
        menuRoomNumber = findViewById(R.id.menuRoomNumber)
        rlWifi = findViewById(R.id.rlWifi)
        rlCall = findViewById(R.id.rlCall)
        rlBedding = findViewById(R.id.rlBedding)
        rlBath = findViewById(R.id.rlBath)
        rlTowel = findViewById(R.id.rlTowel)
        rlHouseKeeping = findViewById(R.id.rlHouseKeeping)
        txtRoomNumber = findViewById(R.id.txtRoomNumber)
        icShop = findViewById(R.id.icShop)
        llRowServices = findViewById(R.id.llRowServices)
        llRow2Services = findViewById(R.id.llRow2Services)
        llRowFacilities = findViewById(R.id.llRowFacilities)
        llRow2Facilities = findViewById(R.id.llRow2Facilities)
        llRowOthers = findViewById(R.id.llRowOthers)
        rlHeader2 = findViewById(R.id.rlHeader2)
        titleRoomServices = findViewById(R.id.titleRoomServices)
        titleRoomFacilities = findViewById(R.id.titleRoomFacilities)
        titleRoomOthers = findViewById(R.id.titleRoomOthers)

        // The theme color is stored as hex without "#". It is applied only when it differs from
        // the default string, so a missing value leaves the layout's own colors. Color.parseColor
        // throws on a malformed stored value.
        val dataMobile = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val colorPrimary = dataMobile.getString("colorPrimary", "FF40C4FF")
        if(colorPrimary != "FF40C4FF") {
            btnMyRequest.setBackgroundColor(Color.parseColor("#$colorPrimary"))
            icShop.setBackgroundColor(Color.parseColor("#$colorPrimary"))
        }

        // Started before the listeners are set, but its result arrives later on the main thread,
        // so it can hide tiles the user has already seen.
        checkPMS()

        // Uses the superclass back handling directly, which normally finishes this screen.
        findViewById<ImageView>(R.id.btnBackServices).setOnClickListener { super.onBackPressed() }

        btnMyRequest.setOnClickListener {
            // Clears the "DetailMyRequest" file before opening the request list; commit writes
            // synchronously and returns before goMyRequest starts the next screen.
            val deleteMyRequest = getSharedPreferences("DetailMyRequest", Context.MODE_PRIVATE)
            val editor = deleteMyRequest.edit()
            editor.clear()
            editor.commit()
            goMyRequest()
        }

        val dataRoom = getSharedPreferences("service", Context.MODE_PRIVATE)
        // The number saved from an earlier screen is shown first. onGetRoomNumber later overwrites
        // idRoom/idNumber with the server entry of that room (else the first entry), but it does
        // not change this text until the user picks a room.
        roomNumber = dataRoom.getString("RoomNumber", "-").toString()
        // The "0" defaults are used when no room ids were saved. They stay in place only until a
        // room list arrives or the user picks a room.
        idRoom = dataRoom.getString("idRoom", "0").toString()
        idNumber = dataRoom.getString("idNumber", "0").toString()

        txtRoomNumber.text = roomNumber

        txtRoomNumber.setOnClickListener {
            showPopupRoomNumber(it)
        }
        menuRoomNumber.setOnClickListener {
            showPopupRoomNumber(it)
        }

        // The request is made only when permission is missing and no rationale is due. After a
        // user denial that triggers the rationale, no request is made, and the call tile opens
        // the dialer instead of calling.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) !=
            PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.CALL_PHONE
                )
            ) {
                // The result is not awaited here; the call tile checks the permission again at
                // each tap.
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.CALL_PHONE),
                    1
                )
            }
        }

        // Token and user id default to a single space when absent. The session carries the current
        // UTC time as yyyy-MM-dd HH:mm:ss, and the same RoomRequest is used for both calls below.
        val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = userLogin.getString("accessToken", " ")
        val userId = userLogin.getString("userId", " ")
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val timestamp = formatter.format(Instant.now())
        val session = SessionResponse().apply {
            this.userId = userId
            this.timestamp = timestamp
        }
        val requestRoomNumber = RoomRequest().apply {
            this.session = session
        }
        // Both calls run at the same time with no order between them; neither result depends on
        // the other.
        getRoomNumber(requestRoomNumber, accessToken.toString())
        getCallWithUS(requestRoomNumber, accessToken.toString())

        rlRestaurant.setOnClickListener {
            // A "-" text means no room is chosen, so the tile does nothing. The same check guards
            // the five maintenance tiles and the wifi tile.
            if (txtRoomNumber.text.toString() != "-") {
                // Clears earlier restaurant codes, order items and chat order so the restaurant
                // flow starts empty, then saves the chosen room under the keys "id", "idNumber"
                // and "roomNumber".
                val deleteRestoCode = getSharedPreferences("restoCode", Context.MODE_PRIVATE)
                val editRestoCode = deleteRestoCode.edit()
                editRestoCode.clear()
                editRestoCode.commit()

                val deleteOrderMenu = getSharedPreferences("restaurant", Context.MODE_PRIVATE)
                val editOrderMenu = deleteOrderMenu.edit()
                editOrderMenu.clear()
                editOrderMenu.commit()

                val deleteChatOrder = getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
                val editChatOrder = deleteChatOrder.edit()
                editChatOrder.clear()
                editChatOrder.commit()

                val saveRoom = getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
                val editSaveRoom = saveRoom.edit()
                editSaveRoom.putString("id", idRoom)
                editSaveRoom.putString("idNumber", idNumber)
                editSaveRoom.putString("roomNumber", txtRoomNumber.text.toString())
                editSaveRoom.commit()
                goRestaurant()
            }
        }

        // Index 0 asks for the count of the first room in the list. getMyRequest describes the
        // case where that list is still empty.
        getMyRequestTotal(0)

        // Laundry, rental, spa, sport and meeting all behave the same way: with a room chosen they
        // show a maintenance notice, and with "-" they do nothing.
        rlLaundry.setOnClickListener {
            if (txtRoomNumber.text.toString() != "-") {
                dialogError("Sorry, this feature Under Maintenance")
            }
        }

        rlRental.setOnClickListener {
            if (txtRoomNumber.text.toString() != "-") {
                dialogError("Sorry, this feature Under Maintenance")
            }
        }

        rlSpa.setOnClickListener {
            if (txtRoomNumber.text.toString() != "-") {
                dialogError("Sorry, this feature Under Maintenance")
            }
        }

        rlSport.setOnClickListener {
            if (txtRoomNumber.text.toString() != "-") {
                dialogError("Sorry, this feature Under Maintenance")
            }
        }

        rlMeeting.setOnClickListener {
            if (txtRoomNumber.text.toString() != "-") {
                dialogError("Sorry, this feature Under Maintenance")
            }
        }

        rlWifi.setOnClickListener {
            if (txtRoomNumber.text.toString() != "-") {
                goWifi()
            }
        }

        rlCall.setOnClickListener {
            // Without the call permission, ACTION_CALL would throw; the dialer needs none.
            val intent = Intent(if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED) Intent.ACTION_CALL else Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$numberCall")
            startActivity(intent)
        }

        // Unlike the tiles above, bedding, bath, towel and housekeeping have no "-" check. Each
        // one saves the shown text under "RoomNumber" in "dataRoom" (not "roomNumber" as the
        // restaurant does), clears its own order file and "chatOrder", then starts its screen.
        rlBedding.setOnClickListener {
            val saveRoom = getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
            val editSaveRoom = saveRoom.edit()
            editSaveRoom.putString("RoomNumber", txtRoomNumber.text.toString())
            editSaveRoom.commit()

            val deleteBedding = getSharedPreferences("bedding", Context.MODE_PRIVATE)
            val editBedding = deleteBedding.edit()
            editBedding.clear()
            editBedding.commit()

            val deleteChatOrder = getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
            val editChatOrder = deleteChatOrder.edit()
            editChatOrder.clear()
            editChatOrder.commit()

            goBedding()
        }


        rlBath.setOnClickListener {
            val saveRoom = getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
            val editSaveRoom = saveRoom.edit()
            editSaveRoom.putString("RoomNumber", txtRoomNumber.text.toString())
            editSaveRoom.commit()

            val deleteBath = getSharedPreferences("bath", Context.MODE_PRIVATE)
            val editBath = deleteBath.edit()
            editBath.clear()
            editBath.commit()

            val deleteChatOrder = getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
            val editChatOrder = deleteChatOrder.edit()
            editChatOrder.clear()
            editChatOrder.commit()
            goBath()
        }

        rlTowel.setOnClickListener {
            val saveRoom = getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
            val editSaveRoom = saveRoom.edit()
            editSaveRoom.putString("RoomNumber", txtRoomNumber.text.toString())
            editSaveRoom.commit()

            val deleteTowel = getSharedPreferences("towel", Context.MODE_PRIVATE)
            val editTowel = deleteTowel.edit()
            editTowel.clear()
            editTowel.commit()

            val deleteChatOrder = getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
            val editChatOrder = deleteChatOrder.edit()
            editChatOrder.clear()
            editChatOrder.commit()
            goTowel()
        }

        rlHouseKeeping.setOnClickListener {
            val saveRoom = getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
            val editSaveRoom = saveRoom.edit()
            editSaveRoom.putString("RoomNumber", txtRoomNumber.text.toString())
            editSaveRoom.commit()

            val deleteHouseKeeping = getSharedPreferences("housekeeping", Context.MODE_PRIVATE)
            val editHouseKeeping = deleteHouseKeeping.edit()
            editHouseKeeping.clear()
            editHouseKeeping.commit()

            val deleteChatOrder = getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
            val editChatOrder = deleteChatOrder.edit()
            editChatOrder.clear()
            editChatOrder.commit()
            goHouseKeeping()
        }
    }

    /**
     * Asks the server for the property setup with argument 1. When the payload version equals
     * "KHENCANA", the grid switches to the four housekeeping tiles. Any other version, a failed
     * response or an IOException leaves the layout unchanged.
     */
    fun checkPMS() {
        // Declared outside the coroutine and read inside runOnUiThread. It is assigned before that
        // block is posted, so the block sees the response.
        var response: Response<ResponseChecking>? = null
        GlobalScope.launch(Dispatchers.IO) {
            try {
                response = api.checkPMS(1)
                if (response?.isSuccessful!!) {
                    runOnUiThread {
                        if (response?.body()?.payload?.Data?.Version == "KHENCANA") {
                            // On API 16 and up, the header gets the primary drawable and the two
                            // titles get the color stored under "colorPrimaryKC" (default
                            // "FF5050"); below that level, fixed colors are used.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                val dataMobile = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
                                val colorPrimaryKC = dataMobile.getString("colorPrimaryKC", "FF5050")

                                rlHeader2.background = ContextCompat.getDrawable(this@ServiceTripsActivity, R.drawable.bg_super_sp_primary)
                                titleRoomFacilities.setTextColor(Color.parseColor("#$colorPrimaryKC"))
                                titleRoomOthers.setTextColor(Color.parseColor("#$colorPrimaryKC"))
                            }
                            else {
                                rlHeader2.background = ContextCompat.getDrawable(this@ServiceTripsActivity, R.drawable.bg_super_sp)
                                titleRoomFacilities.setTextColor(Color.parseColor("#3B2E1A"))
                                titleRoomOthers.setTextColor(Color.parseColor("#3B2E1A"))
                            }
                            // Hides the service rows and every tile except bedding, bath, towel
                            // and housekeeping, which are made visible.
                            llRowServices.visibility = View.GONE
                            llRow2Services.visibility = View.GONE
                            llRowFacilities.visibility = View.GONE
                            llRow2Facilities.visibility = View.VISIBLE
                            llRowOthers.visibility = View.VISIBLE
                            rlRestaurant.visibility = View.GONE
                            rlLaundry.visibility = View.GONE
                            rlRental.visibility = View.GONE
                            rlSpa.visibility = View.GONE
                            rlSport.visibility = View.GONE
                            rlMeeting.visibility = View.GONE
                            rlWifi.visibility = View.GONE
                            rlCall.visibility = View.GONE
                            rlBedding.visibility = View.VISIBLE
                            rlBath.visibility = View.VISIBLE
                            rlTowel.visibility = View.VISIBLE
                            rlHouseKeeping.visibility = View.VISIBLE
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends {"session":{"userId","timestamp"}} as JSON; on success with a non-empty
     * payload.noTelp, stores that number for the call tile. A failed or empty reply keeps the
     * earlier number. org.json drops a key whose value is null, so a null session sends an empty
     * session object.
     */
    fun getCallWithUS(room: RoomRequest, accessToken: String) {
        val sessionJson = JSONObject()
        sessionJson.put("userId", room.session?.userId)
        sessionJson.put("timestamp", room.session?.timestamp)

        val roomBody = JSONObject().apply {
            put("session", sessionJson)
        }
        val body =roomBody.toString().toRequestBody("application/json".toMediaTypeOrNull())
        var response: Response<RoomResponse>? = null
        GlobalScope.launch(Dispatchers.IO){
            try {
                response = api.getCallWithUs(accessToken, body)
                if (response?.isSuccessful!!) {
                    //Response Success
                    runOnUiThread {
                        // Read and stored on the main thread, the same thread where the call tile
                        // reads numberCall.
                        val phoneNumber = response?.body()?.payload?.noTelp
                        if (!phoneNumber.isNullOrEmpty()) {
                            numberCall = phoneNumber.toString()
                        }
                    }
                }
            }catch (e: IOException){
                e.printStackTrace()
            }
        }
    }

    /**
     * Styles the seven tiles that need a room. With "-" they get the bg_wifi drawable; otherwise
     * resource id 0 removes their background. It runs after each room list result and each picker
     * choice, so the look follows txtRoomNumber.
     */
    fun getConditionMenu(){
        if (txtRoomNumber.text.toString() == "-") {
            // Below API 16 the background property setter does not exist, so setBackgroundDrawable
            // is used there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                rlRestaurant.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_wifi))
                rlLaundry.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_wifi))
                rlRental.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_wifi))
                rlSpa.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_wifi))
                rlSport.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_wifi))
                rlMeeting.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_wifi))
                rlWifi.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_wifi))
            } else {
                rlRestaurant.background = ContextCompat.getDrawable(this, R.drawable.bg_wifi)
                rlLaundry.background = ContextCompat.getDrawable(this, R.drawable.bg_wifi)
                rlRental.background = ContextCompat.getDrawable(this, R.drawable.bg_wifi)
                rlSpa.background = ContextCompat.getDrawable(this, R.drawable.bg_wifi)
                rlSport.background = ContextCompat.getDrawable(this, R.drawable.bg_wifi)
                rlMeeting.background = ContextCompat.getDrawable(this, R.drawable.bg_wifi)
                rlWifi.background = ContextCompat.getDrawable(this, R.drawable.bg_wifi)
            }
        }
        else {
            rlRestaurant.setBackgroundResource(0)
            rlLaundry.setBackgroundResource(0)
            rlRental.setBackgroundResource(0)
            rlSpa.setBackgroundResource(0)
            rlSport.setBackgroundResource(0)
            rlMeeting.setBackgroundResource(0)
            rlWifi.setBackgroundResource(0)
        }
    }

    /**
     * Posts the same session body as getCallWithUS. A non-empty payload goes to onGetRoomNumber,
     * while a null or empty one only refreshes the tile backgrounds. A failed HTTP response
     * changes nothing on screen.
     */
    fun getRoomNumber(room: RoomRequest, accessToken: String) {
        val sessionJson = JSONObject()
        sessionJson.put("userId", room.session?.userId)
        sessionJson.put("timestamp", room.session?.timestamp)

        val roomBody = JSONObject().apply {
            put("session", sessionJson)
        }
        val body = roomBody.toString().toRequestBody("application/json".toMediaTypeOrNull())
        var response: Response<getRoomNumberResponse>? = null
        GlobalScope.launch(Dispatchers.IO){
            try {
                response = api.getRoomNumber(accessToken, body)
                if (response?.isSuccessful!!) {
                    //Response Success
                    runOnUiThread {
                        // isNullOrEmpty covers a missing body as well as an empty room list.
                        val data = response?.body()?.payload
                        if (!data.isNullOrEmpty()) {
                            onGetRoomNumber(data)
                        }
                        else{
                            getConditionMenu()
                        }
                    }
                }
            }catch (e: IOException){
                e.printStackTrace()
            }
        }
    }

    /**
     * Replaces listRoomNumber instead of appending to it, so a repeat call leaves no duplicates.
     * The empty branch handles callers that pass an empty list directly.
     */
    fun onGetRoomNumber(data: List<PayloadResponse>) {
        if (data.isEmpty()) {
            getConditionMenu()
        } else {
            dataRoomNumber = data
            listRoomNumber.clear()
            dataRoomNumber?.let { listRoomNumber.addAll(it) }
            Log.e("TAG", "Room Number Size: ${listRoomNumber.size}")
            // The ids are those of the room shown (a stored room), else of the first entry, the
            // default selection.
            val shown = listRoomNumber.firstOrNull { it.roomNumber == txtRoomNumber.text.toString() } ?: listRoomNumber[0]
            // String templates turn a null roomId or id into the text "null".
            this.idRoom = "${shown.roomId}"
            this.idNumber = "${shown.id}"
            getConditionMenu()
        }
    }

    /**
     * Builds the picker from listRoomNumber each time it opens, using the list index as both item
     * id and order. If no rooms have loaded yet, the menu has no items.
     */
    fun showPopupRoomNumber(v: View) {
        val popup = PopupMenu(this, v)
        for (i in listRoomNumber.indices){
            popup.menu.add(Menu.NONE, i, i, listRoomNumber[i].roomNumber)
        }
        // On a choice, the badge is refreshed for that index, the room text and ids are set from
        // the same entry, and the tile look is refreshed. Returning false reports the click as not
        // handled.
        popup.setOnMenuItemClickListener {
            Log.e("TAG", "DATA ID AXX ")
            getMyRequestTotal(it.itemId)
            txtRoomNumber.text = "${listRoomNumber[it.itemId].roomNumber}"
            Log.e("TAG", "DATA ID XX ")
            Log.e("TAG", "DATA ID : ${listRoomNumber[it.itemId].roomId}")
            idRoom = "${listRoomNumber[it.itemId].roomId}"
            idNumber = "${listRoomNumber[it.itemId].id}"
            getConditionMenu()
            false
        }
        popup.show()
    }

    /**
     * Builds a fresh session with the current UTC time and requests the list of requests. The
     * index picks which room's entries are counted when the reply arrives.
     */
    fun getMyRequestTotal(index: Int) {
        val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = userLogin.getString("accessToken", " ")
        val userId = userLogin.getString("userId", " ")
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val timestamp = formatter.format(Instant.now())
        val session = SessionResponse().apply {
            this.userId = userId
            this.timestamp = timestamp
        }

        val requestRoomNumber = RoomRequest().apply {
            this.session = session
        }
        getMyRequest(requestRoomNumber, accessToken.toString(), 2457, index)
    }

    /**
     * Sends {"session":{...},"payload":{"id":id}}. On success, it counts the returned entries
     * whose idRoom equals the roomId at index in listRoomNumber and writes that count to
     * txtTotalRequest.
     */
    fun getMyRequest(room: RoomRequest, accessToken: String, id: Int, index: Int) {
        val sessionJson = JSONObject()
        sessionJson.put("userId", room.session?.userId)
        sessionJson.put("timestamp", room.session?.timestamp)

        val payload = JSONObject().apply {
            put("id", id)
        }

        val roomBody = JSONObject().apply {
            put("session", sessionJson)
            put("payload", payload)
        }

        val body =
            roomBody.toString().toRequestBody("application/json".toMediaTypeOrNull())
        var response: Response<MyRequestResponse>? = null
        GlobalScope.launch(Dispatchers.IO){
            try {
                response = api.getMyRequest(accessToken,body)
                if (response?.isSuccessful!!) {
                    //Response Success
                    runOnUiThread {
                        val dataMyRequest = response?.body()?.payload
                        // A null or empty payload resets the badge to "0" rather than keeping the
                        // old count.
                        if (!dataMyRequest.isNullOrEmpty()) {
                            var totalRequest = 0
                            for(i in dataMyRequest.indices){
                                // Indexes listRoomNumber with the index captured when the call
                                // started. The first call from init uses index 0 while
                                // getRoomNumber may still be in flight; no room yet matches none.
                                if(dataMyRequest[i].idRoom == listRoomNumber.getOrNull(index)?.roomId) {
                                    // Each matching entry counts once: with 3 entries of which 2
                                    // match the selected room, the badge shows 2. If no entry
                                    // matches, it shows 0.
                                    totalRequest += 1
                                }
                            }
                            txtTotalRequest.text = totalRequest.toString()
                        }
                        else{
                            txtTotalRequest.text = "0"
                        }
                    }
                }
            }catch (e: IOException){
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows a titled warning with the given message. The OK button has an empty handler, so it
     * only closes the dialog.
     */
    fun dialogError(msg: String){
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Warning")
        alertDialog.setIcon(R.mipmap.ic_dip)
        alertDialog.setPositiveButton("OK") { _, _ -> }
        alertDialog.setMessage(msg)
        alertDialog.show()
    }

    /**
     * The go helpers start their screens with no extras; the tile handlers write the room data to
     * preferences before calling them.
     */
    fun goMyRequest(){
        val intent = Intent(this, MyRequestActivity::class.java)
        startActivity(intent)
    }

    fun goRestaurant(){
        val intent = Intent(this, RestaurantActivity::class.java)
        startActivity(intent)
    }

    fun goWifi(){
        val intent = Intent(this, WifiActivity::class.java)
        startActivity(intent)
    }

    fun goBedding(){
        val intent = Intent(this, BeddingActivity::class.java)
        startActivity(intent)
    }

    fun goBath(){
        val intent = Intent(this, BathActivity::class.java)
        startActivity(intent)
    }

    fun goTowel(){
        val intent = Intent(this, TowelActivity::class.java)
        startActivity(intent)
    }

    fun goHouseKeeping(){
        val intent = Intent(this, HouseKeepingActivity::class.java)
        startActivity(intent)
    }

}
