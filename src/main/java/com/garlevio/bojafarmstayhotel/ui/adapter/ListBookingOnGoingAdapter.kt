/*
 * Fills one card per ongoing booking with its room, period, registration and room number. It also
 * works out from the period text whether to show the checkout button. The period is split at its
 * "-" into check-in and check-out dates in English "dd MMMM yyyy" form, and the checkout day is
 * compared with today. Clicks on the checkout button, the service button and the room image save
 * booking fields into named SharedPreferences files and then start an activity. Those screens get
 * their input from the preferences, not from intent extras. A whole-row click goes to the
 * callback, which must be set through setOnItemClickCallback first.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.service.ListBookingOnGoingResponse
import com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing.CheckOutActivity
import com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing.DetailOnGoingActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.ServiceTripsActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The adapter keeps the caller's list, and getItemCount reads its size on every call, so changes
 * to the list show only once the adapter is notified.
 */
class ListBookingOnGoingAdapter
    (val listBookingOnGoing: ArrayList<ListBookingOnGoingResponse>) : RecyclerView.Adapter<ListBookingOnGoingAdapter.ListViewHolder>() {

    // Taken from the parent in onCreateViewHolder; every click handler uses it to open preferences
    // and start activities.
    private lateinit var context: Context
    private val api : ApiService = ApiFactory.apiService

    // Declared lateinit, so a row click before setOnItemClickCallback throws
    // UninitializedPropertyAccessException.
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Data
        var txtRoomName                     : TextView      = itemView.findViewById(R.id.txtRoomName)
        var txtPeriod                       : TextView      = itemView.findViewById(R.id.txtPeriod)
        var txtRegistrationNumber           : TextView      = itemView.findViewById(R.id.txtRegistrationNumber)
        var txtRoomNumber                   : TextView      = itemView.findViewById(R.id.txtRoomNumber)

        // Button
        var rlRequestService                : RelativeLayout = itemView.findViewById(R.id.rlRequestService)
        var rlRequestCheckout                : RelativeLayout = itemView.findViewById(R.id.rlRequestCheckout)

        // Image
        var rlBackgroundRoomImage           : ImageView = itemView.findViewById(R.id.rlBackgroundRoomImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_booking_ongoing, parent, false)
        context = parent.context!!
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listBookingOnGoing.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {

        val bookingOnGoingData = listBookingOnGoing[position]

        holder.txtRoomName.text = bookingOnGoingData.room
        holder.txtPeriod.text   = bookingOnGoingData.period
        holder.txtRegistrationNumber.text   = bookingOnGoingData.registrationNumber
        holder.txtRoomNumber.text   = "Room : " + bookingOnGoingData.roomNumber

        // The period is expected as "<check-in> - <check-out>" with one space on each side of the
        // dash. If the dash is at index 16, check-in is characters 0 to 14, and check-out starts
        // at 18, after the dash and the space. With no dash, indexOf gives -1 and the substring
        // call throws.
        val index_min           = bookingOnGoingData.period.toString().indexOf("-")
        val last_index_min      = bookingOnGoingData.period.toString().length

        val check_in            = bookingOnGoingData.period.toString().substring(0,index_min-1)
        val check_out           = bookingOnGoingData.period.toString().substring(index_min+2,last_index_min)

        Log.e("TAG", "Check In : " + check_in)
        Log.e("TAG", "Check Out : " + check_out)

        // Check Date Today
        val today = Date()
        val dateNow = SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(today)
        Log.e("TAG", "Date Now : " + dateNow)

        val simpleDateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH)
        // Parsed only to validate the check-in date
        simpleDateFormat.parse(check_in)
        val date1_checkOut = simpleDateFormat.parse(check_out)
        // Today is formatted and then parsed back, so date2 is midnight today, at the same
        // day-only precision as the parsed checkout date.
        val date2 = simpleDateFormat.parse(dateNow)

        // Divides the millisecond gap by 86,400,000 ms per day, and integer division truncates
        // toward zero. A checkout tomorrow gives 1, so the button is hidden. Today gives 0, and a
        // checkout date that has passed gives a negative number.
        val dayDifferenceCheckOut= ( date1_checkOut.time - date2.time ) / (1000*3600*24)

        Log.e("TAG", "ListBookingOnGoingAdapter - dayDifferenceCheckOut : " + dayDifferenceCheckOut)

        // Checkout is offered only on or after the checkout day.
        if (dayDifferenceCheckOut <= 0) {
            holder.rlRequestCheckout.visibility = View.VISIBLE

            holder.rlRequestCheckout.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Save Local Data
                    val ongoingRequestCheckOutPref : SharedPreferences = context.getSharedPreferences("checkOutRoom", AppCompatActivity.MODE_PRIVATE)
                    val prefsRequestCheckOutRoom = ongoingRequestCheckOutPref.edit()
                    prefsRequestCheckOutRoom.putString("id", bookingOnGoingData.id.toString())
                    prefsRequestCheckOutRoom.putString("imageRoom", bookingOnGoingData.img.toString())
                    prefsRequestCheckOutRoom.putString("roomName", bookingOnGoingData.room.toString())
                    prefsRequestCheckOutRoom.putString("period", bookingOnGoingData.period.toString())
                    prefsRequestCheckOutRoom.putString("registrationNumber", bookingOnGoingData.registrationNumber.toString())
                    // commit writes synchronously, so the values are stored before
                    // CheckOutActivity is started.
                    prefsRequestCheckOutRoom.commit()

                    // Directing Page
                    context?.startActivity(Intent(context, CheckOutActivity::class.java))
                }

            })
        } else {
            holder.rlRequestCheckout.visibility = View.GONE
        }

        // The service button is bound whatever the date. It stores the room number and booking id
        // under "service" for ServiceTripsActivity.
        holder.rlRequestService.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Get Shared
                val servicePref : SharedPreferences = context.getSharedPreferences("service", AppCompatActivity.MODE_PRIVATE)
                val prefsService = servicePref.edit()
                prefsService.putString("RoomNumber", bookingOnGoingData.roomNumber)
                prefsService.putString("idRoom", bookingOnGoingData.id)
                prefsService.commit()

                context?.startActivity(Intent(context, ServiceTripsActivity::class.java))
            }
        })

        if (bookingOnGoingData != null) {
            // Glide loads the booking's image URL into the recycled ImageView, scaled with
            // fitCenter.
            Glide.with(holder.itemView.context).load(bookingOnGoingData.img).fitCenter().into(holder.rlBackgroundRoomImage)
        } else {
            holder.rlBackgroundRoomImage.setImageResource(R.mipmap.example_room)
        }

        holder.rlBackgroundRoomImage.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Clear Shared
                val servicePref : SharedPreferences = context.getSharedPreferences("service", AppCompatActivity.MODE_PRIVATE)
                val prefsService = servicePref.edit()
                // Removes any room number and id that an earlier service-button click left in
                // "service" before the detail screen opens.
                prefsService.clear()
                prefsService.commit()

                // Save Shared
                val roomPref : SharedPreferences = context.getSharedPreferences("detailActiveRoom", AppCompatActivity.MODE_PRIVATE)
                val prefsRoom = roomPref.edit()
                prefsRoom.putString("roomName", bookingOnGoingData.room)
                prefsRoom.putString("roomNumber", bookingOnGoingData.roomNumber)
                prefsRoom.putString("period", bookingOnGoingData.period)
                prefsRoom.putString("number", bookingOnGoingData.registrationNumber)
                prefsRoom.putString("img", bookingOnGoingData.img)
                // This adapter always marks the saved room as "ONGOING", together with the
                // booking's other fields in "detailActiveRoom".
                prefsRoom.putString("type", "ONGOING")
                prefsRoom.putString("id", bookingOnGoingData.id.toString())
                prefsRoom.commit()

                context?.startActivity(Intent(context, DetailOnGoingActivity::class.java))
            }
        })

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reads the holder's position at click time rather than the bound position, so the
                // item passed follows moves made since binding.
                onItemClickCallback.onItemClicked(listBookingOnGoing[holder.adapterPosition])
            }
        })

    }

    // Gets the booking at the clicked row; the owner of the adapter implements it.
    interface OnItemClickCallback {
        fun onItemClicked(data: ListBookingOnGoingResponse)
    }

}
