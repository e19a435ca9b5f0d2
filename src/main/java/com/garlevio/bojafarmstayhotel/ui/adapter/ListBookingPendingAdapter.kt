/*
 * Shows pending bookings in a RecyclerView and lets the user pay for or cancel each one. Each
 * bound row fills five text fields. Pay Now stores the booking code and image in the "payNow"
 * preferences and opens PayNowActivity. Cancel asks for confirmation, builds a session from the
 * "userLogin" preferences and a UTC timestamp, and posts a JSON request on the IO dispatcher. Back
 * on Main it shows a result dialog and, on status "000", removes the row. The methods share the
 * context captured in onCreateViewHolder and the backing list that deleteItem mutates.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.model.service.ListBookingPendingResponse
import com.garlevio.bojafarmstayhotel.ui.trips.active.paynow.PayNowActivity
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

/**
 * The list is held by reference, so removeAt in deleteItem also shrinks the same ArrayList the
 * caller passed in.
 */
class ListBookingPendingAdapter (val listBookingPending: ArrayList<ListBookingPendingResponse>) : RecyclerView.Adapter<ListBookingPendingAdapter.ListViewHolder>() {

    /**
     * Looks up each row view once when the holder is created, so rebinding only sets text and
     * listeners.
     */
    class ListViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        var txtRoomName: TextView = itemView.findViewById(R.id.txtRoomName)
        var txtPeriod: TextView = itemView.findViewById(R.id.txtPeriod)
        var txtVaNumber: TextView = itemView.findViewById(R.id.txtVaNumber)
        var txtMethodPayment: TextView = itemView.findViewById(R.id.txtMethodPayment)
        var txtExpired: TextView = itemView.findViewById(R.id.txtExpired)

        var rlCancel: RelativeLayout = itemView.findViewById(R.id.rlCancel)
        var rlPayNow: RelativeLayout = itemView.findViewById(R.id.rlPayNow)

    }

    /**
     * Set from the parent in onCreateViewHolder, so the dialog and cancel methods may only run
     * after at least one holder has been created; reading it earlier throws.
     */
    private lateinit var context: Context
    private val api: ApiService = ApiFactory.apiService

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_booking_pending, parent, false)
        context = parent.context
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listBookingPending.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val bookingPendingData = listBookingPending[position]

        holder.txtRoomName.text = bookingPendingData.room
        holder.txtPeriod.text = bookingPendingData.period
        holder.txtVaNumber.text = bookingPendingData.vaCode
        holder.txtMethodPayment.text = bookingPendingData.methodPayment
        holder.txtExpired.text = bookingPendingData.expired

        holder.rlPayNow.setOnClickListener {
            // commit writes synchronously, so both values are stored before the next screen is
            // started.
            val sharedPreferences = context.getSharedPreferences("payNow", Context.MODE_PRIVATE)
            val editor = sharedPreferences?.edit()
            editor?.putString("bookingCode", bookingPendingData.bookingCode)
            editor?.putString("img", bookingPendingData.img)
            editor?.commit()

            context.startActivity(Intent(context, PayNowActivity::class.java))
        }

        holder.rlCancel.setOnClickListener {
            // toString turns a null room or booking code into the text "null" rather than failing.
            cancelBookingPending(bookingPendingData.room.toString(), bookingPendingData.bookingCode.toString(), position)
        }

        holder.itemView.setOnClickListener {
            // Uses the holder's current position, not the captured one, so the tap reports the
            // row's data even after earlier rows were removed.
            onItemClickCallback.onItemClicked(listBookingPending[holder.adapterPosition])
        }
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: ListBookingPendingResponse)
    }

    /**
     * setOnItemClickCallback must be called before any row is tapped, or this lateinit read
     * throws.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    /**
     * removeAt throws for an index outside 0 until size; notifyDataSetChanged then redraws every
     * row.
     */
    fun deleteItem(index: Int) {
        listBookingPending.removeAt(index)
        notifyDataSetChanged()
    }

    fun cancelBookingPending(roomName: String, bookingCode: String, position: Int) {

        // The confirmation dialog cannot be dismissed by tapping outside it, so only Ok or Cancel
        // closes it.
        val builder = AlertDialog.Builder(context)
        builder.setTitle(roomName).setMessage("Are you sure want to cancel this booking?")
            .setIcon(R.mipmap.ic_dip).setCancelable(false)
            .setPositiveButton("Ok", DialogInterface.OnClickListener { dialogInterface, i ->
                val sharedPreferences = context.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                // Missing preferences fall back to a single space; if the preferences object were
                // null, toString would send the text "null" as the token.
                val accessToken = sharedPreferences?.getString("accessToken", " ")
                val userId = sharedPreferences?.getString("userId", " ")
                // Formats the timestamp as date and time to the second in UTC, whatever the
                // device's zone is.
                val dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)

                val sessionReq = SessionResponse()
                sessionReq.userId = userId
                sessionReq.timestamp = dtf.format(Instant.now())

                val roomRequest = RoomRequest()
                roomRequest.session = sessionReq

                cancelBookingPending(
                    roomRequest,
                    accessToken.toString(),
                    bookingCode,
                    position
                )
            })
            .setNegativeButton("Cancel", DialogInterface.OnClickListener { dialogInterface, i ->
                dialogInterface.dismiss()
            })

        builder.create().show()

    }

    /**
     * Builds a body of the form
     * {"session":{"userId":…,"timestamp":…},"payload":{"bookingCode":…}}; org.json's put drops a
     * key whose value is null, so a missing userId is omitted rather than sent as null.
     */
    fun cancelBookingPending(room: RoomRequest, accessToken: String, bookingCode: String, position: Int) {

        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val payload = JSONObject()
        payload.put("bookingCode", bookingCode)

        val mainObject = JSONObject()
        mainObject.put("session", session)
        mainObject.put("payload", payload)

        val mainObjectString = mainObject.toString()
        // If the media type fails to parse, toMediaTypeOrNull yields null and the body is sent
        // without a content type.
        val requestObject = mainObjectString.toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<RoomResponse>? = null

        // Runs on IO so the network call stays off the main thread; the adapter and dialogs are
        // touched only inside the Main blocks. Tied to the hosting activity (the context), so
        // leaving it cancels the request.
        (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO){

            withContext(Dispatchers.Main){
            }

            // On timeout this returns null and leaves response null, which the status check below
            // treats as a failure.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT){
                try {
                    response = api.cancelBookingPending(
                        accessToken,
                        requestObject
                    )
                } catch (e: Exception) {
                    // The exception is only logged; response stays null, and the user sees the
                    // error dialog.
                    Log.d(ContentValues.TAG, "catch cancelBookingPending: ${e.message}")
                }
            }

            withContext(Dispatchers.Main){

                // Any missing part of the chain (no response, no body, no status) makes statusCode
                // null.
                val statusCode = response?.body()?.status?.statusCode
                Log.e("TAG", "Status Code : $statusCode");

                // Compared as text: a statusCode of "000" takes the success branch, while null
                // becomes "null" and takes the error branch.
                if (statusCode.toString() == "000") {
                    withContext(Dispatchers.Main){
                        dialogSuccess("Success")
                        // Removes the booking's row where it stands now (an earlier cancel may have
                        // shifted it); the success dialog is shown before the row is removed.
                        listBookingPending.indexOfFirst { it.bookingCode == bookingCode }.let { if (it >= 0) deleteItem(it) }
                    }
                } else {
                    withContext(Dispatchers.Main){
                        dialogError("Failed to get active trips. Please try again")
                    }
                }

            }
        }
    }

    /**
     * Uses the AppCompat builder with the adapter's context, so it needs that context to be an
     * activity that can host a dialog.
     */
    fun dialogError(msg: String) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(context)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)

        builder.setPositiveButton("OK") { dialogInterface, which ->
            dialogInterface.dismiss()
        }

        builder.setMessage(msg)

        builder.show()
    }

    /**
     * Built the same way as dialogError and differs only in title and message; OK simply dismisses
     * it.
     */
    fun dialogSuccess(msg: String) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(context)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)

        builder.setPositiveButton("OK") { dialogInterface, which ->
            dialogInterface.dismiss()
        }

        builder.setMessage(msg)

        builder.show()
    }

}
