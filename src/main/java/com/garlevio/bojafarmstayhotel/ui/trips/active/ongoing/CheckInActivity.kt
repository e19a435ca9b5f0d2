/*
 * Shows a check-in screen for a stay. It loads the stay's details from the server, lets the user
 * add more guests, and submits the check-in. On create, init binds the views, picks the room id
 * from stored preferences and requests the upcoming-stay details. The response fills the header
 * texts and appends the booked guest to the shared guest list. Guests entered in a bottom sheet
 * join the same list, which onGetDataGuest redraws and requestCheckIn sends along with the room
 * id. Both network calls run in the lifecycle scope with a timeout and report results through
 * alert dialogs.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import android.content.ContentValues.TAG
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.model.service.DetailUpComingResponse
import com.garlevio.bojafarmstayhotel.model.service.GuestInformationResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.ListGuestAdapter
import com.garlevio.bojafarmstayhotel.util.Constants
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response

class CheckInActivity : AppCompatActivity() {
    val api = ApiFactory.apiService
    /**
     * Holds the last non-empty list passed to onGetDataGuest. It points at that same list object
     * rather than a copy.
     */
    private var dataGuest: List<GuestInformationResponse>? = null
    /**
     * Backing list for the RecyclerView adapter. It is cleared and refilled from the given list on
     * each redraw.
     */
    private var listGuest = ArrayList<GuestInformationResponse>()
    private lateinit var txtReservationNumber: TextView
    private lateinit var txtRoomName: TextView
    private lateinit var txtPeriod: TextView
    private lateinit var txtGuest: TextView
    private lateinit var txtNight: TextView
    private lateinit var btnNotNow: TextView
    private lateinit var btnConfirmCheckIn: Button
    private lateinit var btnAddGuest: Button
    /**
     * Guests collected on this screen, in arrival order: the booked guest once the details load,
     * plus each one saved from the bottom sheet. requestCheckIn serializes this list. Locals named
     * data in init and confirmCheckIn hide it inside those methods.
     */
    val data = ArrayList<GuestInformationResponse>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_in)
        init()
    }

    fun init(){
        // Fixed size and the vertical linear layout are set once here, and onGetDataGuest only
        // swaps the adapter.
        findViewById<RecyclerView>(R.id.rvGuest).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvGuest).layoutManager = LinearLayoutManager(this)

        txtRoomName = findViewById(R.id.txtRoomName)
        txtPeriod = findViewById(R.id.txtPeriod)
        txtReservationNumber = findViewById(R.id.txtReservationNumber)
        txtGuest = findViewById(R.id.txtGuest)
        txtNight = findViewById(R.id.txtNight)
        btnNotNow = findViewById(R.id.btnNotNow)
        btnConfirmCheckIn = findViewById(R.id.btnConfirmCheckIn)
        btnAddGuest = findViewById(R.id.btnAddGuest)

        // A missing id key yields "0" and a missing string key yields a single space, so an absent
        // active-room id reaches the branch below as "0".
        val preferences = getSharedPreferences("detailActiveRoom", Context.MODE_PRIVATE)
        val type = preferences.getString("type", " ")
        val idRoom = preferences.getString("id", "0")

        val sharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = sharedPreferences.getString("accessToken", " ")
        val userId = sharedPreferences.getString("userId", "0")

        val checkInPreferences = getSharedPreferences("idCheckIn", Context.MODE_PRIVATE)
        val idCheckInRoom = checkInPreferences.getString("id","0")
        // UTC time in the pattern yyyy-MM-dd HH:mm:ss, with a space between date and time.
        // confirmCheckIn formats its own fresh timestamp rather than reusing this one.
        val dateTime = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
            .format(Instant.now())

        // Without an active room id, fall back to the stored check-in id
        var room = "0"
        // If neither preference store holds an id, room stays "0" and that value is sent to the
        // server.
        if (idRoom != "0"){
            room = idRoom!!
        }else{
            room = idCheckInRoom!!
        }
        // Only userId, timestamp and the room id are set, and getDetailUpComing reads just these
        // three fields when it builds its JSON.
        val session = SessionResponse()
        session.userId = userId
        session.timestamp = dateTime

        val payload = PayloadResponse()
        payload.id = room

        val data = RoomRequest()
        data.session = session
        data.payload = payload

        // Leaves the screen without sending anything.
        btnNotNow.setOnClickListener {
            super.onBackPressed()
        }
        btnAddGuest.setOnClickListener {
            addGuest()
        }

        // The id string is parsed to an Int here and turned back into a String in confirmCheckIn,
        // so a stored "42" travels as "42". It therefore has to hold decimal digits. The room
        // value is captured when init runs.
        btnConfirmCheckIn.setOnClickListener {
            confirmCheckIn(room.toInt())
        }
        // Runs once per onCreate, so a recreated activity fetches again and starts from an empty
        // guest list.
        getDetailUpComing(data, accessToken.toString())
    }

    /**
     * Opens a bottom-sheet form. Each tap on save validates the four fields and, when all of them
     * pass, appends one guest and closes the sheet. A failing check shows a warning and focuses
     * the field, while the sheet stays open with its input.
     */
    fun addGuest(){
        val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        val bottomSheetView: View = LayoutInflater.from(applicationContext).inflate(
            R.layout.layout_bottom_add_guest,
            findViewById<LinearLayout>(R.id.bottomSheetAddGuest)
        )
        bottomSheetView.findViewById<Button>(R.id.btnSavePhoneNumber).setOnClickListener {
            val inputFullname = bottomSheetView.findViewById<EditText>(R.id.txtInputFullname)
            val inputPhoneNumber = bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber)
            val inputEmail = bottomSheetView.findViewById<EditText>(R.id.txtInputEmail)
            val inputAddress = bottomSheetView.findViewById<EditText>(R.id.txtInputAddress)

            // Checks run in order and only the first failure is reported: the four empty checks,
            // then phone length, then email format. For example, an empty name together with a bad
            // email shows only the name warning.
            when {
                inputFullname.text.toString().isEmpty() -> {
                    dialogError("Fullname is Empty")
                    inputFullname.requestFocus()
                }
                inputPhoneNumber.text.toString().isEmpty() -> {
                    dialogError("Phone Number is Empty")
                    inputPhoneNumber.requestFocus()
                }
                inputEmail.text.toString().isEmpty() -> {
                    dialogError("Email is Empty")
                    inputEmail.requestFocus()
                }
                inputAddress.text.toString().isEmpty() -> {
                    dialogError("Address is Empty")
                    inputAddress.requestFocus()
                }
                // These checks count characters, not digits. Lengths 8 to 12 inclusive pass: 7
                // fails here and 13 fails in the next branch.
                inputPhoneNumber.text.length <8 -> {
                    dialogError("Phone Number is invalid")
                    inputPhoneNumber.requestFocus()
                }
                inputPhoneNumber.text.length >12 -> {
                    dialogError("Phone Number is invalid")
                    inputPhoneNumber.requestFocus()
                }
                // The whole text must match the platform email pattern, not just part of it.
                !Patterns.EMAIL_ADDRESS.matcher(inputEmail.text).matches() -> {
                    dialogError("Email is invalid")
                    inputEmail.requestFocus()
                }
                else -> {
                    val guest = GuestInformationResponse()
                    guest.name = inputFullname.text.toString()
                    guest.noTelp = inputPhoneNumber.text.toString()
                    guest.email = inputEmail.text.toString()
                    guest.address = inputAddress.text.toString()

                    // There is no duplicate check, so saving the same details twice lists them
                    // twice and sends both.
                    data.add(guest)
                    onGetDataGuest(data)
                    bottomSheetDialog.dismiss()
                }
            }
        }
        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetDialog.show()
    }

    /**
     * An empty list is ignored and any current rows stay in place. Otherwise the rows are copied
     * into listGuest and a new adapter is attached, so the whole list redraws on each call.
     */
    fun onGetDataGuest(data: List<GuestInformationResponse>){
        if (!data.isEmpty()){
            dataGuest = data

            listGuest.clear()
            dataGuest?.let { listGuest.addAll(it) }

            val listGuestAdapter = ListGuestAdapter(listGuest)
            findViewById<RecyclerView>(R.id.rvGuest).adapter = listGuestAdapter

            listGuestAdapter.setOnItemClickCallback(object : ListGuestAdapter.OnItemClickCallback{
                override fun onItemClicked(data: GuestInformationResponse) {}
            })
        }
    }

    /**
     * Builds the request from the current session values and the room id, then hands it to
     * requestCheckIn. Each tap runs this again, so repeated taps send repeated requests.
     */
    fun confirmCheckIn(room: Int){
        val sharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = sharedPreferences.getString("accessToken", " ")
        // Here a missing userId defaults to a single space, unlike the "0" default in init.
        val userId = sharedPreferences.getString("userId", " ")

        val dateTime = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
            .format(Instant.now())

        val guest = GuestInformationResponse()
        guest.name = "Guest Example"
        guest.phone = "080000000000"
        guest.email = "guest@mail.example"
        guest.address = "Example City"

        val list = ArrayList<GuestInformationResponse>()
        list.clear()
        list.addAll(listOf(guest))

        val session = SessionResponse()
        session.userId = userId
        session.timestamp = dateTime

        val payload = PayloadResponse()
        payload.id = room.toString()
        // This data is still the activity's guest list, because the local RoomRequest named data
        // is declared only on a later line.
        payload.data = data

        val data = RoomRequest()
        data.session = session
        data.payload = payload

        requestCheckIn(data, accessToken.toString())
    }

    /**
     * Sends a body of the form {"session":{"userId","timestamp"},"payload":{"id"}}, and JSONObject
     * leaves out any key whose value is null. The access token goes unchanged to
     * getDetailUpcoming.
     */
    fun getDetailUpComing(room: RoomRequest, accessToken: String){
        val body = JSONObject()

        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val payload = JSONObject()
        payload.put("id", room.payload?.id)

        body.put("session", session)
        body.put("payload", payload)

        val myReq = body.toString()
        val requestBody = myReq.toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<DetailUpComingResponse>? = null

        // The network call runs on the IO dispatcher. Views are touched only inside the
        // Main-dispatcher block below; closing the screen cancels both.
        lifecycleScope.launch(Dispatchers.IO) {
            // withTimeoutOrNull stops the call after Constants.REQUEST_TIMEOUT. Either a timeout
            // or a caught exception leaves response null.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.getDetailUpcoming(accessToken,requestBody)
                }catch (e: Exception){
                    Log.d(TAG, "catch cancelBookingPending: ${e.message}")
                }
            }
            withContext(Dispatchers.Main){
                val statusCode = response?.body()?.status?.statusCode
                Log.e("TAG", "Status Code : " + statusCode.toString())
                // statusCode is turned into text, so a null response gives "null" and falls to the
                // else branch. Only "000" takes the branch that fills the screen.
                if (statusCode.toString() == "000"){
                    withContext(Dispatchers.Main){
                        // Each view changes only when its field is present, so absent values keep
                        // whatever text the layout already shows.
                        response?.body()?.payload?.upComing?.period?.let { txtPeriod.text = it }
                        response?.body()?.payload?.upComing?.room?.let { txtRoomName.text = it }
                        response?.body()?.payload?.upComing?.reservationCode?.let { txtReservationNumber.text =it }
                        response?.body()?.payload?.guest?.let { txtGuest.text = it }

                        val guestInformation = response?.body()?.payload?.upComing?.guestInformation
                        Log.e("TAG", "Guest Name : " + guestInformation?.name)

                        // The booked guest's details are copied into a new entry and appended to
                        // the shared list, so that guest is sent at check-in. Guests saved before
                        // this response arrives stay ahead of it in the list.
                        val guest = GuestInformationResponse()
                        guest.name = guestInformation?.name
                        guest.noTelp = guestInformation?.noTelp
                        guest.email = guestInformation?.email
                        guest.address = guestInformation?.address

                        data.add(guest)
                        onGetDataGuest(data)
                    }
                }else{
                    withContext(Dispatchers.Main){
                    }
                }
            }
        }
    }

    /**
     * Serializes the session, the room id and every guest in the activity's data list into
     * {"session":{...},"payload":{"id","data":[...]}}. It reads that field directly rather than
     * the payload carried in room. noTelp goes out under the key phone, and with no guests data is
     * an empty array.
     */
    fun requestCheckIn(room: RoomRequest, accessToken: String){
        val body = JSONObject()

        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val payload = JSONObject()
        payload.put("id", room.payload?.id)

        val guests = JSONArray()
        for (items in data){
            val guest = JSONObject()
            guest.put("name", items.name)
            guest.put("phone", items.noTelp)
            guest.put("email", items.email)
            guest.put("address", items.address)

            guests.put(guest)
        }
        payload.put("data", guests)


        body.put("session", session)
        body.put("payload", payload)

        val myReq = body.toString()
        val requestBody = myReq.toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<RoomResponse>? = null

        // The request body is fully built before launch, so guests added after this point are not
        // included in this request. Closing the screen cancels it and its dialog.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main){
            }
            // Timeout and exception handling match getDetailUpComing, but here a null response
            // leads to the warning dialog.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.requestCheckIn(accessToken,requestBody)
                }catch (e: Exception){
                    Log.d(TAG, "catch request check-in: ${e.message}")
                }
            }
            withContext(Dispatchers.Main){
                val statusCode = response?.body()?.status?.statusCode
                Log.e("TAG", "Status Code : " + statusCode.toString())
                // A "000" code shows a dialog whose OK closes the screen. Any other code,
                // including a null response, shows the retry warning.
                if (statusCode.toString() == "000"){
                    withContext(Dispatchers.Main){
                        dialogSuccess("Your request check-in successfully")
                    }
                }else{
                    withContext(Dispatchers.Main){
                        dialogError("Failed to request check-in. Please try again")
                    }
                }
            }
        }
    }

    /**
     * Pressing OK leaves the screen, which ends the check-in flow after a successful request.
     */
    fun dialogSuccess(msg: String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialogInterface, which ->
            super.onBackPressed()
        }

        builder.setMessage(msg)
        builder.show()
    }

    /**
     * OK only dismisses the dialog, so the screen and the guests entered so far stay in place for
     * another attempt.
     */
    fun dialogError(msg: String){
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
