/*
 * Shows the in-stay service menu for a logged-in guest and routes each tile to its own screen.
 * When the view is created it binds the tiles, applies a stored primary colour and asks for the
 * call permission. It then sends three background requests, each carrying a session of userId plus
 * a UTC timestamp, to load the guest's rooms, the call-us number and the open-request count. The
 * room list picks a default room and restyles the tiles. The header popup switches rooms and
 * refreshes the badge. A header text of "-" means no room is chosen: the restaurant and
 * maintenance tiles then do nothing and getConditionMenu styles them as inactive.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.MobileConfigResponse
import com.garlevio.bojafarmstayhotel.model.OnGoingResponse
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.model.room.getRoomNumberResponse
import com.garlevio.bojafarmstayhotel.ui.trips.service.bath.BathActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.bedding.BeddingActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.callus.CallUsActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.events.EventsActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.facilities.FacilitiesActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.housekeeping.HouseKeepingActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.myrequest.MyRequestActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.recommendationarea.RecommendationAreaActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.restaurant.RestaurantActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.towel.TowelActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.wifi.WifiActivity

import kotlin.jvm.internal.Ref

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Response

/**
 * Results that arrive later are shared through plain fields: the network callbacks fill
 * listRoomNumber, idRoom, idNumber, numberCall and haveRoom, and the click handlers read those
 * fields at tap time.
 */
class ServiceTripsFragment : Fragment() {

    /**
     * Set in onAttach by casting the host activity, so attaching to a host that is not a
     * FragmentActivity throws ClassCastException.
     */
    private lateinit var myContext: FragmentActivity

    /**
     * Shared Retrofit service; every request below goes through it with the access token passed as
     * its first argument.
     */
    val api: ApiService = ApiFactory.apiService

    private lateinit var icShop: ImageView
    private lateinit var txtRoomNumber: TextView

    private lateinit var rlRestaurant: LinearLayout
    private lateinit var rlRoomNumber: LinearLayout
    internal lateinit var rlWifi: LinearLayout
    private lateinit var rlCall: LinearLayout
    internal lateinit var rlBedding: LinearLayout
    internal lateinit var rlBath: LinearLayout
    internal lateinit var rlTowel: LinearLayout
    internal lateinit var rlHouseKeeping: LinearLayout
    private lateinit var rlLaundry: LinearLayout
    private lateinit var rlRental: LinearLayout
    private lateinit var rlSpa: LinearLayout
    private lateinit var rlSport: LinearLayout


    private lateinit var rlMeeting: LinearLayout
    private lateinit var rlEvents: LinearLayout
    private lateinit var rlFacilities: LinearLayout
    private lateinit var rlRecommendationArea: LinearLayout

//    BTN
    internal lateinit var btnMyRequest: RelativeLayout

    internal lateinit var llRowServices: LinearLayout
    internal lateinit var llRow2Services: LinearLayout
    private lateinit var llRowFacilities: LinearLayout
    internal lateinit var llRow2Facilities: LinearLayout
    private lateinit var llRowOthers: LinearLayout

    internal lateinit var rlHeader2: LinearLayout

    internal lateinit var titleRoomServices: TextView
    private lateinit var titleRoomFacilities: TextView
    private lateinit var titleRoomOthers: TextView


    /**
     * Rooms shown in the header popup. A popup item's id is its index here, so the click handler
     * maps a choice straight back to its entry.
     */
    private var listRoomNumber = ArrayList<PayloadResponse>()
    /**
     * Last non-empty room payload received; onGetRoomNumber copies it into listRoomNumber.
     */
    private var dataRoomNumber: List<PayloadResponse>? = null

    /**
     * False until at least one room arrives; the Wi-Fi tile ignores taps while it is false.
     */
    var haveRoom = false

    /**
     * Holds the chosen room's roomId (idRoom) and id (idNumber) as text. They start as the first
     * room's values and change when another room is picked in the popup.
     */
    var idRoom = ""
    var idNumber = ""

    /**
     * Passed to CallUsActivity as the "numberCall" extra; it stays "" until getCallWithUS receives
     * a number.
     */
    var numberCall: String? = ""

    /**
     * Request badge; checkOnGoing and getMyRequest both write into it.
     */
    internal lateinit var txtTotalRequest : TextView

    /**
     * Uses the Activity overload of onAttach, so myContext is captured before super runs.
     */
    override fun onAttach(activity: Activity) {
        myContext = activity as FragmentActivity
        super.onAttach(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val v = inflater.inflate(R.layout.fragment_service_trips, container, false)

        rlLaundry = v.findViewById(R.id.rlLaundry)
        rlRestaurant = v.findViewById(R.id.rlRestaurant)
        rlRental = v.findViewById(R.id.rlRental)
        rlSpa = v.findViewById(R.id.rlSpa)
        rlSport = v.findViewById(R.id.rlSport)
        rlMeeting = v.findViewById(R.id.rlMeeting)

        txtTotalRequest = v.findViewById(R.id.txtTotalRequest)
        icShop = v.findViewById(R.id.icShop)

        rlWifi = v.findViewById(R.id.rlWifi)
        rlCall = v.findViewById(R.id.rlCall)
        rlBedding = v.findViewById(R.id.rlBedding)
        rlBath = v.findViewById(R.id.rlBath)
        rlTowel = v.findViewById(R.id.rlTowel)
        rlHouseKeeping = v.findViewById(R.id.rlHouseKeeping)

        rlEvents = v.findViewById(R.id.rlEvents)
        rlFacilities = v.findViewById(R.id.rlFacilities)
        rlRecommendationArea = v.findViewById(R.id.rlRecommendationArea)

        // Binds the same R.id.rlHeader2 view that rlHeader2 gets below, so both fields refer to
        // one header.
        rlRoomNumber = v.findViewById(R.id.rlHeader2)
        btnMyRequest = v.findViewById(R.id.btnMyRequest)
        txtRoomNumber = v.findViewById(R.id.txtRoomNumber)


        llRowServices = v.findViewById(R.id.llRowServices)
        llRow2Services = v.findViewById(R.id.llRow2Services)
        llRowFacilities = v.findViewById(R.id.llRowFacilities)
        llRow2Facilities = v.findViewById(R.id.llRow2Facilities)
        llRowOthers = v.findViewById(R.id.llRowOthers)
        rlHeader2 = v.findViewById(R.id.rlHeader2)
        titleRoomServices = v.findViewById(R.id.titleRoomServices)
        titleRoomFacilities = v.findViewById(R.id.titleRoomFacilities)
        titleRoomOthers = v.findViewById(R.id.titleRoomOthers)

//        color
        val prefsColor = context!!.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        // The stored value is hex without "#". A value such as "FF00AA00" becomes "#FF00AA00", an
        // opaque colour with alpha first. Color.parseColor throws IllegalArgumentException on text
        // it cannot parse.
        val colorPrimary = prefsColor.getString("colorPrimary", "FF40C4FF")
        // When the stored value equals the default, the layout's own backgrounds are kept.
        if(colorPrimary!="FF40C4FF"){
            btnMyRequest.setBackgroundColor(Color.parseColor("#"+colorPrimary));
            icShop.setBackgroundColor(Color.parseColor("#"+colorPrimary));
        }

        checkPMS(this, Ref.ObjectRef())

        rlRoomNumber.setOnClickListener {
            showPopupRoomNumber(it)
        }

        btnMyRequest.setOnClickListener {
            goToMyRequest()
        }


        // Request code 1 goes to the host activity, because the request is made through the
        // activity and not the fragment. If the platform says a rationale should be shown, no
        // request is sent.
        if (ActivityCompat.checkSelfPermission(
                context!!,
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity!!, Manifest.permission.CALL_PHONE
                )
            ) {
                // No rationale needs to be shown, so ask for the permission directly.
                ActivityCompat.requestPermissions(
                    activity!!, arrayOf(Manifest.permission.CALL_PHONE), 1
                )
            }
        }

        rlRestaurant.setOnClickListener {
            // Every path that sets txtRoomNumber (the popup) writes a real room number, so "-"
            // means no room has been picked yet and the tap is ignored.
            if (txtRoomNumber.text.toString() != "-") {
                val restoCode = activity!!.getSharedPreferences("restoCode", Context.MODE_PRIVATE)
                restoCode.apply {
                    // commit() writes synchronously, so the cleared and saved values are on disk
                    // before the next screen starts and reads them.
                    edit().clear().commit()
                }

                val restaurant = activity!!.getSharedPreferences("restaurant", Context.MODE_PRIVATE)
                restaurant.apply {
                    edit().clear().commit()
                }

                val chatOrder = activity!!.getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
                chatOrder.apply {
                    edit().clear().commit()
                }

                // Saves the selected room under "id", "idNumber" and "roomNumber". The
                // housekeeping-type tiles below write "RoomNumber" with a capital R instead.
                val prefs = context!!.getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
                prefs.edit().apply {
                    putString("id", idRoom)
                    putString("idNumber", idNumber)
                    putString("roomNumber", txtRoomNumber.text.toString())
                    commit()
                }

                goRestaurant()
            }
        }

        // The laundry, rental, spa, sport and meeting tiles only show the maintenance dialog, and
        // only once a room is chosen.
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

        // Events, facilities and recommendation tiles open their screens with no room check and no
        // saved state.
        rlEvents.setOnClickListener {
            activity?.let {
                val intent = Intent(it, EventsActivity::class.java)
                it.startActivity(intent)
            }

        }

        rlFacilities.setOnClickListener {
            activity?.let {
                val intent = Intent(it, FacilitiesActivity::class.java)
                it.startActivity(intent)
            }
        }

        rlRecommendationArea.setOnClickListener {
            activity?.let {
                val intent = Intent(it, RecommendationAreaActivity::class.java)
                it.startActivity(intent)
            }
        }




        rlWifi.setOnClickListener {
            // haveRoom is set once the guest's rooms arrive (onGetRoomNumber).
            if(haveRoom){
                goWifi()
            }

        }

        // CallUsActivity dials the front desk's number (numberCall) with ACTION_CALL.
        rlCall.setOnClickListener {
            goCall()
        }

        rlBedding.setOnClickListener {
            // Bedding, bath, towel and housekeeping skip the room check, so "-" can be saved as
            // RoomNumber when no room has been chosen.
            val prefs = context!!.getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
            prefs.apply {
                edit().putString("RoomNumber", txtRoomNumber.text.toString()).commit()
            }

            // Each of these tiles clears its own preferences file plus the shared chatOrder file,
            // so a new request starts with no leftover choices.
            val bedding = activity!!.getSharedPreferences("bedding", Context.MODE_PRIVATE)
            bedding.apply {
                edit().clear().commit()
            }

            val chatOrder = activity!!.getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
            chatOrder.apply {
                edit().clear().commit()
            }

            goBedding()
        }

        rlBath.setOnClickListener {
            val prefs = context!!.getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
            prefs.apply {
                edit().putString("RoomNumber", txtRoomNumber.text.toString()).commit()
            }

            val bath = activity!!.getSharedPreferences("bath", Context.MODE_PRIVATE)
            bath.apply {
                edit().clear().commit()
            }

            val chatOrder = activity!!.getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
            chatOrder.apply {
                edit().clear().commit()
            }

            goBath()
        }

        rlTowel.setOnClickListener {

            val prefs = context!!.getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
            prefs.apply {
                edit().putString("RoomNumber", txtRoomNumber.text.toString()).commit()
            }

            val towel = activity!!.getSharedPreferences("towel", Context.MODE_PRIVATE)
            towel.apply {
                edit().clear().commit()
            }

            val chatOrder = activity!!.getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
            chatOrder.apply {
                edit().clear().commit()
            }

            goTowel()
        }

        rlHouseKeeping.setOnClickListener {

            val prefs = context!!.getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
            prefs.apply {
                edit().putString("RoomNumber", txtRoomNumber.text.toString()).commit()
            }

            val housekeeping = activity!!.getSharedPreferences("housekeeping", Context.MODE_PRIVATE)
            housekeeping.apply {
                edit().clear().commit()
            }

            val chatOrder = activity!!.getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
            chatOrder.apply {
                edit().clear().commit()
            }

            goHouseKeeping()
        }


        // The token and userId fall back to a single space when the user is not stored, and that
        // space is still sent.
        val userLogin = context!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)


        val accessToken = userLogin.getString("accessToken", " ")


        val userId = userLogin.getString("userId", " ");


        // Formats as yyyy-MM-dd HH:mm:ss. The zone must be set because Instant carries no calendar
        // fields of its own; without a zone, formatting throws.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)

        // Mendapatkan timestamp saat ini dengan zona UTC
        val timestamp = formatter.format(Instant.now())

        val mSession = SessionResponse()
        mSession.userId = userId
        mSession.timestamp = timestamp

        val mReq = RoomRequest()
        mReq.session = mSession

        // All three requests share mReq and run concurrently; their results arrive in any order
        // and each one touches separate fields or views.
        getRoomNumber(mReq, accessToken.toString())

        getCallWithUS(mReq, accessToken.toString())

        checkOnGoing(mReq, accessToken.toString())



        return v
    }


    /**
     * Loads the open-request count for the badge from the session alone, with no payload.
     */
    fun checkOnGoing(room: RoomRequest, accessToken: String) {
        // Convert body request to raw/string JSON
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val body = JSONObject()
        body.put("session", session)

        // wrap the JSON in a RequestBody
        val requestBody =
            body.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // req is captured and reassigned inside the coroutine, which is why it is a nullable var
        // declared outside it.
        var req: Response<OnGoingResponse>? = null
        // Tied to the fragment's view: it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            req = try { api.onGoing(accessToken, requestBody) } catch (e: Exception) { null }
            // A network failure leaves req null, which takes the error branch.
            if (req?.isSuccessful == true) {
                withContext(Dispatchers.Main) {
                    // Only the first payload entry is shown as the total; an empty payload leaves it.
                    req?.body()?.payload?.firstOrNull()?.let { txtTotalRequest.text = it }
                }
                Log.e("TAG", "DATA PMS ONCOMPLETE ${req?.body()?.payload.toString()}")
            } else {
                Log.e("TAG", "DATA PMS ERROR")
            }
        }
    }

    /**
     * Fetches the mobile config on GlobalScope, so the call outlives the fragment. The response is
     * only logged and nothing here stores it.
     */
    fun checkPMS() {
        var req: Response<MobileConfigResponse>? = null
        GlobalScope.launch(Dispatchers.IO) {
            req = try { api.mobileConfig() } catch (e: Exception) { null }

            if (req?.isSuccessful == true) {
                Log.e("TAG", "DATA PMS MOBILE ${req?.body()?.payload.toString()}")
            } else {
                Log.e("TAG", "DATA PMS ERROR")
            }
        }
    }

    /**
     * Loads the call-us number; the payload's noTelp field fills numberCall.
     */
    fun getCallWithUS(room: RoomRequest, accessToken: String) {
        // Convert body request to raw/string JSON
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val body = JSONObject()
        body.put("session", session)

        // wrap the JSON in a RequestBody
        val requestBody =
            body.toString().toRequestBody("application/json".toMediaTypeOrNull())

        var req: Response<RoomResponse>? = null
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            req = try { api.getCallWithUs(accessToken, requestBody) } catch (e: Exception) { null }

            if (req?.isSuccessful == true) {
                withContext(Dispatchers.Main) {
                    // numberCall is assigned on the main thread because the rlCall handler reads
                    // it there. Until this finishes, or when no number came, numberCall is still
                    // "", so a tap dials "tel:" with no number.
                    req?.body()?.payload?.noTelp?.let { numberCall = it }
                }
                Log.e("TAG", "DATA PMS ONCOMPLETE ${req?.body()?.payload.toString()}")
            } else {
                Log.e("TAG", "DATA PMS ERROR")
            }
        }
    }

    /**
     * Styles the tiles from txtRoomNumber: bg_wifi with no room, button_number once one is chosen.
     * Called after the room list arrives and after every popup choice.
     */
    fun getConditionMenu() {
        val context = context!!
        if (txtRoomNumber.text.toString() == "-") {

            // Below API 16, View.background cannot be set, so the older setBackgroundDrawable is
            // used for the same drawables.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                rlRestaurant.setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.bg_wifi
                    )
                )
                rlLaundry.setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.bg_wifi
                    )
                )
                rlRental.setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.bg_wifi
                    )
                )
                rlSpa.setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.bg_wifi
                    )
                )
                rlSport.setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.bg_wifi
                    )
                )
                rlMeeting.setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.bg_wifi
                    )
                )
            } else {
                rlRestaurant.background = ContextCompat.getDrawable(
                    context, R.drawable.bg_wifi
                )
                rlLaundry.background = ContextCompat.getDrawable(
                    context, R.drawable.bg_wifi
                )
                rlRental.background = ContextCompat.getDrawable(
                    context, R.drawable.bg_wifi
                )
                rlSpa.background = ContextCompat.getDrawable(
                    context, R.drawable.bg_wifi
                )
                rlSport.background = ContextCompat.getDrawable(
                    context, R.drawable.bg_wifi
                )
                rlMeeting.background = ContextCompat.getDrawable(
                    context, R.drawable.bg_wifi
                )
                // rlWifi is restyled only on this API 16+ no-room path; the room-chosen branch
                // leaves its background as it is.
                rlWifi.background = ContextCompat.getDrawable(
                    context, R.drawable.bg_wifi
                )
            }
        } else {
            rlRestaurant.background = ContextCompat.getDrawable(
                context, R.drawable.button_number
            )
            rlLaundry.background = ContextCompat.getDrawable(
                context, R.drawable.button_number
            )
            rlRental.background = ContextCompat.getDrawable(
                context, R.drawable.button_number
            )
            rlSpa.background = ContextCompat.getDrawable(
                context, R.drawable.button_number
            )
            rlSport.background = ContextCompat.getDrawable(
                context, R.drawable.button_number
            )
            rlMeeting.background = ContextCompat.getDrawable(
                context, R.drawable.button_number
            )
        }
    }

    /**
     * Loads the guest's rooms and always hands a list to onGetRoomNumber on the main thread, even
     * when the request fails.
     */
    fun getRoomNumber(room: RoomRequest, accessToken: String) {
        // Convert body request to raw/string JSON
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)


        val body = JSONObject()
        body.put("session", session)

        // wrap the JSON in a RequestBody
        val requestBody =
            body.toString().toRequestBody("application/json".toMediaTypeOrNull())

        var req: Response<getRoomNumberResponse>? = null
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            req = try { api.getRoomNumber(accessToken, requestBody) } catch (e: Exception) { null }
            // A failed response (no body) or a network failure gives no rooms: the room list
            // stays as it was and only the menu's look is refreshed.
            val rooms = req?.body()?.payload.orEmpty()
            withContext(Dispatchers.Main) { onGetRoomNumber(rooms) }
        }
    }

    /**
     * An empty list leaves the fields unchanged, so an earlier room list survives a failed
     * refresh; the tile styling still runs.
     */
    fun onGetRoomNumber(data: List<PayloadResponse>) {
        if (data.isNotEmpty()) {
            this.dataRoomNumber = data
            listRoomNumber.clear()
            dataRoomNumber?.let { listRoomNumber.addAll(it) }
            Log.e("TAG", "Room Number Size: ${listRoomNumber.size}")
            // Defaults to the first room. If the first payload entry has roomId 10 and id 3,
            // idRoom becomes "10" and idNumber "3". The header text is not changed here.
            this.idRoom = "" + listRoomNumber[(0)].roomId
            this.idNumber = "" + listRoomNumber[(0)].id
            haveRoom = true
            Log.e("TAG", "onGetRoomNumber - " + listRoomNumber[(0)].roomId)
        }
        getConditionMenu()
    }


    /**
     * Rebuilds the menu from listRoomNumber each time, so it reflects the latest room list; an
     * empty list shows an empty popup.
     */
    fun showPopupRoomNumber(v: View) {
        val context = context!!
        val popup = PopupMenu(context, v)
        var i = 0
        for (item in listRoomNumber) {
            // Uses the index as both the item id and the order, so items appear in list order and
            // itemId equals the list position.
            popup.menu.add(0, i, i, item.roomNumber)
            i++
        }
        popup.setOnMenuItemClickListener { menuItem ->

            Log.e("TAG", "DATA ID AXX ${menuItem.itemId}")
            // Starts the badge refresh before the header text changes; the request runs in the
            // background and writes the badge when it returns.
            getMyRequestTotal(menuItem.itemId)
            // Updating the header first matters: getConditionMenu below reads this text to decide
            // the styling.
            txtRoomNumber.text = "${listRoomNumber[menuItem.itemId].roomNumber}"
            Log.e("TAG", "DATA idRoom : ${listRoomNumber[menuItem.itemId].roomId}")
            Log.e("TAG", "DATA idNumber : ${listRoomNumber[menuItem.itemId].id}")
            this.idRoom = "${listRoomNumber[menuItem.itemId].roomId}"
            this.idNumber = "${listRoomNumber[menuItem.itemId].id}"
            Log.e("TAG", "showPopupRoomNumber - " + listRoomNumber[menuItem.itemId].roomId)

            getConditionMenu()

            // Returning false leaves the click unconsumed; the popup closes after a selection
            // either way.
            false
        }

        popup.show()
    }

    /**
     * Builds a fresh session (token, userId, UTC timestamp) in the same way as onCreateView and
     * passes it on to getMyRequest.
     */
    fun getMyRequestTotal(index: Int) {

        val context = context!!
        val userLogin = context.getSharedPreferences("userLogin", Context.MODE_PRIVATE)

        val accessToken = userLogin.getString("accessToken", " ")

        val userId = userLogin.getString("userId", " ");
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)

        // Mendapatkan timestamp saat ini dengan zona UTC
        val timestamp = formatter.format(Instant.now())

        val mSession = SessionResponse()
        mSession.userId = userId
        mSession.timestamp = timestamp

        val mReq = RoomRequest()
        mReq.session = mSession

        // The id sent is the fixed 2457 and does not depend on the chosen room.
        getMyRequest(mReq, accessToken.toString(), 2457, index)
    }


    /**
     * Posts to the same onGoing endpoint as checkOnGoing, adding a payload object holding only
     * "id".
     */
    fun getMyRequest(room: RoomRequest, accessToken: String, id: Int, index: Int) {
        // Convert body request to raw/string JSON
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        // The request body takes the shape {"session":{"userId","timestamp"},"payload":{"id"}}.
        val payLoad = JSONObject()
        payLoad.put("id", id)

        val body = JSONObject()
        body.put("session", session)
        body.put("payload", payLoad)

        // wrap the JSON in a RequestBody
        val requestBody =
            body.toString().toRequestBody("application/json".toMediaTypeOrNull())

        var req: Response<OnGoingResponse>? = null
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            req = try { api.onGoing(accessToken, requestBody) } catch (e: Exception) { null }
            if (req?.isSuccessful == true) {
                Log.e("TAG", "DATA CALLLLLING ${req?.body()?.payload.toString()}")
                withContext(Dispatchers.Main) {
                    // This writes the first payload entry as the badge text, as in checkOnGoing.
                    req?.body()?.payload?.firstOrNull()?.let { txtTotalRequest.text = it }
                }
                Log.e("TAG", "DATA PMS ONCOMPLETE ${req?.body()?.payload.toString()}")
            } else {
                Log.e("TAG", "DATA PMS ERROR")
            }
        }
    }


    /**
     * Shows a one-button warning dialog with the given message.
     */
    fun dialogError(msg: String) {
        val context = context!!
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        // The empty listener is enough because AlertDialog closes itself when a button is pressed.
        builder.setPositiveButton("OK") { dialog, which -> }
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * These go* helpers do nothing when the fragment is not attached, because activity is null
     * then.
     */
    fun goRestaurant() {
        activity?.let {
            val intent = Intent(it, RestaurantActivity::class.java)
            it.startActivity(intent)
        }
    }

    fun goWifi() {
        activity?.let {
            val intent = Intent(it, WifiActivity::class.java)
            it.startActivity(intent)
        }
    }

    /**
     * Sends numberCall in its current state, which is "" if getCallWithUS has not finished.
     */
    fun goCall() {
        activity?.let {
            val intent = Intent(it, CallUsActivity::class.java).putExtra("numberCall", numberCall)
            it.startActivity(intent)
        }
    }

    fun goBedding() {
        activity?.let {
            val intent = Intent(it, BeddingActivity::class.java)
            it.startActivity(intent)
        }
    }

    fun goToMyRequest() {
        activity?.let {
            val intent = Intent(it, MyRequestActivity::class.java)
            it.startActivity(intent)
        }
    }

    fun goBath() {
        activity?.let {
            val intent = Intent(it, BathActivity::class.java)
            it.startActivity(intent)
        }
    }

    fun goTowel() {
        activity?.let {
            val intent = Intent(it, TowelActivity::class.java)
            it.startActivity(intent)
        }
    }

    fun goHouseKeeping() {
        activity?.let {
            val intent = Intent(it, HouseKeepingActivity::class.java)
            it.startActivity(intent)
        }
    }
}
