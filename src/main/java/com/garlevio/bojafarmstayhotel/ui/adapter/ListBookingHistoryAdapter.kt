/*
 * Binds booking history records to item_history rows, showing each record's room, period,
 * reservation code and Glide-loaded image. Tapping a row passes its record to the registered
 * callback. Tapping the stay-again area writes a one-night, one-guest search into the "room"
 * preferences and opens RoomActivity. The callback must be set before any row is tapped. The
 * context used for that search is captured when rows are created.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.ui.book.room.RoomActivity
import java.text.SimpleDateFormat
import java.util.Calendar

class ListBookingHistoryAdapter(val listBookingHistory: ArrayList<PayloadResponse>) : RecyclerView.Adapter<ListBookingHistoryAdapter.ListViewHolder>() {

    /**
     * Set through setOnItemClickCallback; a row tap before then reads an uninitialised lateinit
     * and throws.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback
    private val api: ApiService = ApiFactory.apiService
    /**
     * Read once when the adapter is built, so year, month and day hold that day and not the day of
     * a later tap.
     */
    private var c = Calendar.getInstance()
    private var year = c.get(Calendar.YEAR)
    private var month = c.get(Calendar.MONTH)
    private var day = c.get(Calendar.DAY_OF_MONTH)
    /**
     * Assigned in onCreateViewHolder, so goToRoomAvailable only works after at least one row has
     * been created.
     */
    private lateinit var context: Context

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtRoomName: TextView = itemView.findViewById(R.id.txtRoomName)
        var txtPeriod: TextView = itemView.findViewById(R.id.txtPeriod)
        var txtReservationCode: TextView = itemView.findViewById(R.id.txtReservationCode)
        var rlStayAgain: RelativeLayout = itemView.findViewById(R.id.rlStayAgain)
        var rlBackgroundRoomImage: ImageView = itemView.findViewById(R.id.rlBackgroundRoomImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false)
        context = parent.context
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The list is read directly, so changes to it show only after the adapter is notified.
        return listBookingHistory.size

    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val booking = listBookingHistory[position]
        holder.txtRoomName.text = booking.room
        holder.txtPeriod.text = booking.period
        holder.txtReservationCode.text = booking.reservationNumber
        // Listeners are set again on every bind because holders are reused for other positions.
        holder.rlStayAgain.setOnClickListener {
            goToRoomAvailable()
        }

        if (booking != null) {
            Glide.with(holder.itemView.context)
                    .load(booking.img)
                    .fitCenter()
                    .into(holder.rlBackgroundRoomImage)
        }else{
            holder.rlBackgroundRoomImage.setImageResource(R.mipmap.example_room)
        }

        holder.itemView.setOnClickListener {
            // Reads the holder's position at click time, so after inserts or removals the record
            // passed matches the row's current place.
            onItemClickCallback.onItemClicked(listBookingHistory[holder.adapterPosition])
        }
    }

    // Stores today and tomorrow as the search period for one guest, then opens the room list
    fun goToRoomAvailable(){
        val storesearch = context.getSharedPreferences("room", Context.MODE_PRIVATE).edit()

        val format = SimpleDateFormat("yyyy-MM-dd")
        val dateStart = Calendar.getInstance()
        // Kotlin's indexed set calls Calendar.set(year, month, day), keeping the current time of
        // day.
        dateStart[year, month] = day
        val start = format.format(dateStart.time)

        val dateEnd = Calendar.getInstance()
        // Calendar is lenient, so day 31 of a 31-day month plus one rolls over to day 1 of the
        // next month.
        dateEnd[year, month] = day+1
        val end = format.format(dateEnd.time)

        storesearch.putString("startDate", start)
        storesearch.putString("endDate", end)
        // The room search shows these, and the booking reads totalRoom, as BookFragment writes them.
        val shown = SimpleDateFormat("d MMM yyyy")
        storesearch.putString("startDateFormat", shown.format(dateStart.time))
        storesearch.putString("endDateFormat", shown.format(dateEnd.time))
        storesearch.putString("guest", "1")
        storesearch.putString("totalRoom", "1")
        // commit writes synchronously, so the values are stored before RoomActivity starts and
        // reads them.
        storesearch.commit()

        context?.startActivity(Intent(context, RoomActivity::class.java))
    }

    /**
     * Implemented by the caller to receive the record of the tapped row.
     */
    interface OnItemClickCallback {
        fun onItemClicked(data: PayloadResponse)
    }

}
