/*
 * Lists upcoming bookings in a RecyclerView and handles what a guest can do with each one.
 * onBindViewHolder fills a row and reads check-in and check-out dates from the period text to
 * decide whether the check-in button shows. Row clicks save the booking in the "detailActiveRoom"
 * preferences before opening CheckInActivity or DetailOnGoingActivity. The row menu can request a
 * service, place a call, or open a cancel dialog whose reason is sent by cancelReservation, which
 * removes the row on success. The shared context comes from the views and is cast to Activity and
 * LifecycleOwner, so the host must be both.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.model.service.ListBookingUpComingResponse
import com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing.CheckInActivity
import com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing.DetailOnGoingActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.ServiceTripsActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.ServiceTripsFragment
import com.garlevio.bojafarmstayhotel.util.Constants

import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Response

// MENAMPILKAN DATA BOOKING (UPCOMING)
class ListBookingUpComingAdapter(val listBookingUpComing: ArrayList<ListBookingUpComingResponse>) : RecyclerView.Adapter<ListBookingUpComingAdapter.ListViewHolder>() {
    /**
     * Set through setOnItemClickCallback before any row is tapped; a tap on a row before that
     * throws UninitializedPropertyAccessException, because the click listener reads it directly.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback
    /**
     * Filled only in onCreateViewHolder, so dialogs, preferences, permission checks and coroutines
     * in this class all need at least one row to have been created first.
     */
    private lateinit var context: Context

    /**
     * Shared service used by cancelReservation and requestCheckIn to send their JSON bodies.
     */
    val api:ApiService = ApiFactory.apiService

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    /**
     * Looks up each row's views once when the row is inflated, so rebinding a recycled row does
     * not search the view tree again.
     */
    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtRoomName: TextView = itemView.findViewById(R.id.txtRoomName)
        var txtPeriod: TextView = itemView.findViewById(R.id.txtPeriod)
        var txtReservationCode: TextView = itemView.findViewById(R.id.txtReservationCode)
        var rlCheckIn: RelativeLayout = itemView.findViewById(R.id.rlCheckIn)
        var rlBackgroundRoomImage: ImageView = itemView.findViewById(R.id.rlBackgroundRoomImage)
        var rlMenu: RelativeLayout = itemView.findViewById(R.id.rlMenu)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_booking_upcoming, parent, false)
        // Overwritten each time a holder is created; every row and every method uses the most
        // recent parent's context.
        context = parent.context
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listBookingUpComing.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        // position is the bind-time index; the card click further down reads adapterPosition
        // instead, so it follows the row after removals.
        val data = listBookingUpComing[position]// Posisi Data

        holder.txtRoomName.text = data.room
        holder.txtPeriod.text = data.period
        holder.txtReservationCode.text = data.reservationCode

        // BUTTON CHECK-IN
        holder.rlCheckIn.setOnClickListener {
            // HAPUS TUNANGAN FEATURE REQUEST SERVICE JIKA MASIH DI SIMPAN
            val sharedPreferences = context.getSharedPreferences("service", Context.MODE_PRIVATE)
            val edit = sharedPreferences.edit()
            edit.clear()
            // commit writes synchronously, so the cleared "service" file is already on disk when
            // the next activity starts.
            edit.commit()

            val sharedPreferences2 = context.getSharedPreferences("detailActiveRoom", Context.MODE_PRIVATE)
            val editor2 = sharedPreferences2.edit()
            editor2.putString("roomName",data.room)
            // Only this path writes roomNumber; the image click below leaves any earlier value in
            // the same file.
            editor2.putString("roomNumber","-")
            editor2.putString("period",data.period)
            editor2.putString("number",data.reservationCode)
            editor2.putString("img",data.img)
            editor2.putString("type","UPCOMING")
            // id is nullable (see the menu click), and toString on null stores the text "null".
            editor2.putString("id",data.id.toString())
            editor2.commit()// COMMIT KE PENYIMPANAN DATA
            context?.startActivity(Intent(context, CheckInActivity::class.java))
        }

        // CEK WAKTU CHECK IN
        val dashIndex = data.period.toString().indexOf("-")
        // Expects "<check-in> - <check-out>" with one space on each side of the dash; for example,
        // with the dash at index 14, check-in is substring(0, 13) and check-out starts at index
        // 16. A period without a dash gives index -1 and the substring call throws.
        val checkIn = data.period.toString().substring(0, dashIndex.minus(1))
        val length = data.period.toString().length
        val checkOut = data.period.toString().substring(dashIndex + 2, length)
        Log.e("TAG", "Check In : $checkIn")
        Log.e("TAG", "Check Out : $checkOut")

        val date = Date()
        @SuppressLint("SimpleDateFormat")
        val dateNow = SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(date)
        Log.e("TAG", "Date Now : $dateNow")

        // Parsing needs full English month names in "dd MMMM yyyy"; any other text makes parse
        // throw ParseException.
        val sdf = SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH)
        val dateFormatCheckIn = sdf.parse(checkIn)
        val dateFormatCheckOut = sdf.parse(checkOut)
        val dateFormatDateNow = sdf.parse(dateNow)

        // Each date is taken at midnight, so the difference is a whole number of days; e.g.
        // check-in two days ahead gives 172,800,000 ms / 86,400,000 = 2. Long division truncates
        // toward zero.
        val diff = dateFormatCheckIn!!.time - dateFormatDateNow!!.time
        val days = diff / (24 * 60 * 60 * 1000)
        val diff2 = dateFormatCheckOut!!.time - dateFormatDateNow.time
        val days2 = diff2 / (24 * 60 * 60 * 1000)
        Log.e("TAG", "Perbedaan Date : $days")
        Log.e("TAG", "Perbedaan Date TEST : $days2")

        // Check-in is hidden when both dates are already past, or when the stay has not ended but
        // check-in is still in a future day; it stays visible only from the check-in day through
        // the check-out day. A recycled row starts visible again.
        holder.rlCheckIn.visibility = View.VISIBLE
        if (days2 < 0) {
            if (days < 0) {
                // CEK IF CONDITION CHECK IN TIME
                holder.rlCheckIn.visibility = View.INVISIBLE
                // Replaces the check-in handler set earlier in this bind. Each bind first
                // reinstalls that handler, so a recycled row gets it back.
                holder.rlCheckIn.setOnClickListener {
                    Log.e("TAG", "Perbedaan Date TEST : $days2")
                }
            }
        } else {
            // days == 0 means check-in is today, which keeps the button visible.
            if (days > 0) {
                // CEK IF CONDITION PENGANTIAN HARI
                holder.rlCheckIn.visibility = View.INVISIBLE
                holder.rlCheckIn.setOnClickListener {
                    Log.e("TAG", "Perbedaan Date TEST : $days2")
                }
            }
        }

        // MENU OPTIONS
        holder.rlMenu.setOnClickListener {
            // The menu opens only when the booking has both a room code and an id; it is anchored
            // to the tapped view and gets the id as an Int.
            if (data.roomCode != null) {
                data.id?.let { it1 ->
                    showPopup(it, it1.toInt(),position) }
            }
        }

    // CHECK GAMBAR
        if (data != null) {
            // Glide loads into the row's ImageView, and a later load into the same view replaces
            // the earlier request when the row is recycled.
            Glide.with(holder.itemView.context)
                .load(data.img)
                .fitCenter()
                .into(holder.rlBackgroundRoomImage)
        } else {
            holder.rlBackgroundRoomImage.setImageResource(R.mipmap.example_room)
        }

        // BACKGROUND IMAGE
        holder.rlBackgroundRoomImage.setOnClickListener {
            // Writes the same keys as the check-in path except roomNumber, then opens the detail
            // screen, which reads this file.
            val sharedPreferences = context.getSharedPreferences("detailActiveRoom", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("roomName",data.room)
            editor.putString("period",data.period)
            editor.putString("number",data.reservationCode)
            editor.putString("img",data.img)
            editor.putString("type","UPCOMING")
            editor.putString("id",data.id.toString())
            editor.commit()// COMMIT KE PENYIMPANAN DATA
            context?.startActivity(Intent(context, DetailOnGoingActivity::class.java))
        }

        // CARD ITEM CLICK
        holder.itemView.setOnClickListener {
            // Reads the item at click time, so after deletions it is still the row's current
            // booking.
            onItemClickCallback.onItemClicked(listBookingUpComing[holder.adapterPosition])
        }
    }

    // POPUP MENU OPTIONS
    fun showPopup(v: View, idBooking: Int, position: Int) {
        // Items are built in code; their ids 0, 1 and 2 are what the click listener below checks.
        val popup = PopupMenu(context, v)
        popup.menu.add(0, 0, 0,"Request Service")
        popup.menu.add(0, 1, 1,"Call Hotel")
        popup.menu.add(0, 2, 2,"Cancel Reservation")
        popup.setOnMenuItemClickListener { item ->
            val id = item.itemId
            if (id == 0) {
                requestService()
            }
            if (id == 1) {
                callHotel()
            }
            if (id == 2) {
                // The booking id goes on to the cancel flow. The row removed later is found by
                // this id, not by position.
                showVerifyDescription(idBooking, position)
            }
            false
        }
        popup.show()
    }

    // LIST VIEW ROOM BOOKING
    interface OnItemClickCallback {
        fun onItemClicked(data: ListBookingUpComingResponse)
    }

    // DIALOG ERROR
    fun dialogError(msg:String){
        // Same builder as dialogSuccess except for the title; both use the shared adapter context.
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle("Warning")

        builder.setIcon(R.mipmap.ic_dip)

        builder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    // DIALOG SUCCESS
    fun dialogSuccess(msg:String){
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle("Success")

        builder.setIcon(R.mipmap.ic_dip)

        builder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    // CALL HOTEL
    fun callHotel() {
        // CALL DEFAULT HOTEL
        val intent = Intent(Intent.ACTION_CALL)
        // ACTION_CALL dials straight away and needs CALL_PHONE; when the permission is missing it
        // is requested and the call waits for the user's next tap.
        intent.data = Uri.parse("tel:0215550100")
        // ACTION_CALL needs CALL_PHONE at runtime, so the dial only happens on a tap made after
        // the permission has been granted.
        if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
        ) {
            // When the system says a rationale should be shown, nothing is shown and no request is
            // made; the method just returns.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    context as Activity,
                    Manifest.permission.CALL_PHONE
                )
            ) {
            } else {
                // Request code 1 is the value the hosting activity's permission-result callback
                // receives.
                ActivityCompat.requestPermissions(
                    context as Activity, arrayOf(Manifest.permission.CALL_PHONE),
                    1
                )
            }
            return
        }
        Intent(context, ServiceTripsFragment::class.java)
        context?.startActivity(intent)
    }

    // REQUEST SERVICE
    fun requestService() {
        // HAPUS TUNANGAN FEATURE REQUEST SERVICE JIKA MASIH DI SIMPAN
        val sharedPreferences = context.getSharedPreferences("service", Context.MODE_PRIVATE)
        val edit = sharedPreferences.edit()
        edit.clear()
        edit.commit()
        // Clears the "service" preferences first, as the check-in button does, so the service
        // screen starts with nothing carried over.
        context?.startActivity(Intent(context, ServiceTripsActivity::class.java))
    }

    // FUNCTION CANCEL RESERVATION
    fun cancelReservation(idBooking:Int, room: RoomRequest, accessToken : String, position: Int, description: String){
        // Body shape: {"session":{"userId","timestamp"},"payload":{"id","description"}}. org.json
        // drops a key whose value is put as null, so a missing userId or timestamp leaves that
        // field out.
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val payload = JSONObject()
        payload.put("id", idBooking)
        payload.put("description", description)

        val parentObject = JSONObject()
        parentObject.put("session",session)
        parentObject.put("payload",payload)
        val parentObjectString = parentObject.toString()
        val requestBody = parentObjectString.toRequestBody("application/json".toMediaTypeOrNull())

        // Written inside the coroutine and read after the timeout block. It stays null on timeout
        // or exception.
        var data: Response<RoomResponse>? = null
        // The request runs on IO; withTimeoutOrNull cancels it after 50 seconds and leaves data
        // null, which is then handled like any other failure. Tied to the hosting activity (the
        // context), so leaving it cancels the request.
        (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
            }
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    // Any network or parsing exception is only logged, so control reaches the
                    // result handling with data still null.
                    data = api.cancelReservation(accessToken,requestBody)
                }catch (e: Exception){
                    Log.d(ContentValues.TAG, "catch cancelReservation: ${e.message}")
                }
            }

            // Response Data
            withContext(Dispatchers.Main) {
                // A missing body or status turns into the string "null", so timeouts and failures
                // all fall into the error branch.
                val statusCode = data?.body()?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : $statusCode")

                // "000" is the only status code treated as success.
                if (statusCode == "000") {
                    withContext(Dispatchers.Main) {
                        dialogSuccess("Your reservation has been canceled successfully")
                        // The booking's row is removed where it stands now, even if the list
                        // changed since the menu was opened.
                        listBookingUpComing.indexOfFirst { it.id == idBooking }.let { if (it >= 0) deleteItem(it) }// DELETE FUNCTION

                    }
                }else{
                    withContext(Dispatchers.Main) {
                        // The message shown is the server's statusDesc from the same response.
                        dialogError("${data?.body()?.status?.statusDesc}")
                    }
                }
                return@withContext
            }
        }
    }

    // DELETE ITEM FUNCTION
    fun deleteItem(index: Int){
        // removeAt shifts later items down by one. notifyDataSetChanged rebinds every row, so each
        // listener captures its new position.
        listBookingUpComing.removeAt(index)
        notifyDataSetChanged()
    }

    // REQUEST CHECK-IN TO BACK-END
    fun requestCheckIn(room: RoomRequest, accessToken : String){
        // Builds the same session block as cancelReservation, but the payload carries the booking
        // id from room.payload and a "data" array holding one empty object.
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val dataEntry = JSONObject()

        val dataArray = JSONArray()
        dataArray.put(dataEntry)

        val payload = JSONObject()
        payload.put("id", room.payload?.id)
        payload.put("data", dataArray)

        val parentObject = JSONObject()
        parentObject.put("session",session)
        parentObject.put("payload",payload)
        val parentObjectString = parentObject.toString()
        val requestBody = parentObjectString.toRequestBody("application/json".toMediaTypeOrNull())

        var data: Response<RoomResponse>? = null
        (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
            }
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    // As in cancelReservation, an exception or timeout leaves data null, which
                    // leads to the failure dialog.
                    data = api.requestCheckIn(accessToken,requestBody)
                }catch (e: Exception){
                    Log.d(ContentValues.TAG, "catch request check-in: ${e.message}")
                }
            }

            // Response Data
            withContext(Dispatchers.Main) {
                val statusCode = data?.body()?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : $statusCode")

                // Success again means status code "000"; every other result shows the same fixed
                // failure message.
                if (statusCode == "000") {
                    withContext(Dispatchers.Main) {
                        dialogSuccess("Your request check-in successfully")
                    }
                }else{
                    withContext(Dispatchers.Main) {
                        dialogError("Failed to request check-in. Please try again")
                    }
                }
                return@withContext
            }
        }
    }

    // DIALOG INPUT CANCEL DESCRIPTION
    @SuppressLint("InflateParams")
    fun showVerifyDescription(idBooking:Int, position: Int){
        // Inflated without a parent because the dialog becomes its parent through setView.
        val mDialogView = LayoutInflater.from(context).inflate(R.layout.input_cancel_description, null)
        val mBuilder = AlertDialog.Builder(context).setView(mDialogView).setTitle(R.string.TX_TELL_US)
        val mAlertDialog = mBuilder.show()

        // The lookup comes after show(), when the dialog has created its views; the !! throws if
        // the layout has no btnVerify.
        val btnVerify: Button = mAlertDialog.findViewById(R.id.btnVerify)!! // ID BUTTON YANG ADA DI DALAM DIALOG XML
        btnVerify.setOnClickListener{
            // Description
            val checkDescription: EditText = mDialogView.findViewById(R.id.txtDescription) // ID TXTDESCRIPTION YANG ADA DI DALAM DIALOG XML
            // An empty reason leaves this dialog open and stacks an error dialog on top; nothing
            // is sent.
            val dataDescription = checkDescription.text.toString()
            Log.e("TAG", "DATA DESCRIPTION : $dataDescription")

            // Description must not be empty
            if (dataDescription.isNotEmpty()) {

                // RETRIEVE DATA ACCESS TOKEN FROM PREFERENCES
                val sharedPreferences = context.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                // A missing token or userId becomes a single space, which is sent as is.
                val accessToken = sharedPreferences.getString("accessToken", " ")
                val userId = sharedPreferences.getString("userId", " ")

                // CURRENT DATE & TIME (UTC)
                val current = Instant.now()
                // Produces UTC time as "yyyy-MM-dd HH:mm:ss", which goes into the request's
                // session timestamp.
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
                val timeStamp = formatter.format(current)

                var session = SessionResponse()
                session.userId = userId
                session.timestamp = timeStamp

                val room: RoomRequest = RoomRequest()
                room.session = session

                // The request runs asynchronously. This dialog closes right away, and the outcome
                // appears later in a separate success or error dialog.
                cancelReservation(idBooking,room,accessToken.toString(),position,dataDescription)
                mAlertDialog.dismiss()
            } else {
                dialogError("Please fill in your reason")
            }
        }
    }
}
