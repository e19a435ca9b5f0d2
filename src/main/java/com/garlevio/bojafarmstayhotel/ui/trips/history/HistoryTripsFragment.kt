/*
 * Shows a user's booking history in a vertical list and acts as the view half of the history
 * contract. A presenter is created in onCreate. Each onResume builds a request from the stored
 * login preferences plus the current UTC time and hands it to that presenter. Results come back
 * through onGetDataActiveTripsHistory, which copies them into the adapter's backing list and
 * switches the history and no-message layouts. Errors come back as a warning dialog.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.history

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.ui.adapter.ListBookingHistoryAdapter
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class HistoryTripsFragment : Fragment(), HistoryTripsContract.View {
    private var mPresenter: HistoryTripsContract.Presenter? = null
    private lateinit var rvBookingHistory: RecyclerView
    /**
     * Backing list handed to the adapter; it is cleared and refilled on each non-empty result
     * rather than replaced.
     */
    private val listBookingHistory = ArrayList<PayloadResponse>()
    private var myContext: FragmentActivity? = null

    private var dataBookingHistory: List<PayloadResponse>? = null

    private var dialog: AlertDialog? = null

    private lateinit var rlHistory: RelativeLayout
    private lateinit var rlNoMessage: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before any view exists, so the presenter is in place by the time onResume calls
        // init.
        val presenter = HistoryTripsPresenter(this)
        attachPresenter(presenter)
    }

    fun init() {
        // Throws if the fragment is not attached, since activity is forced non-null.
        val pref = activity!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = pref.getString("accessToken", " ")
        val userId = pref.getString("userId", " ")
        // Formatted as year-month-day hours:minutes:seconds in UTC, whatever the device time zone
        // is.
        val date = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
            .format(Instant.now())
        val sessionResponse = SessionResponse()
        sessionResponse.userId = userId
        sessionResponse.timestamp = date
        val roomRequest = RoomRequest()
        roomRequest.session = sessionResponse
        // Does nothing if the presenter has already been detached.
        mPresenter?.loadHistoryTrips(roomRequest, accessToken.toString())
    }

    override fun onAttach(activity: Activity) {
        myContext = activity as FragmentActivity
        super.onAttach(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val views = inflater.inflate(R.layout.fragment_history_trips, container, false)
        rlHistory = views.findViewById(R.id.rlHistory)
        rlNoMessage = views.findViewById(R.id.rlNoMessage)
        rvBookingHistory = views.findViewById(R.id.rvBookingHistory)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvBookingHistory.setHasFixedSize(true)
        rvBookingHistory.layoutManager = layoutManager
        return views
    }

    override fun onResume() {
        super.onResume()
        // Running on every resume reloads the history whenever the user returns to this screen.
        init()
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    /**
     * Detaches the presenter, so a request still running finds no view to report to.
     */
    override fun onDestroy() {
        detachPresenter()
        super.onDestroy()
    }

    override fun dialogError(msg: String) {
        val dialog = AlertDialog.Builder(context!!)

        dialog.setTitle("Warning")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK") { dialogInterface, _ -> dialogInterface.dismiss() }

        dialog.setMessage(msg)

        dialog.show()
    }

    override fun attachPresenter(presenter: HistoryTripsContract.Presenter) {
        mPresenter = presenter
    }

    override fun detachPresenter() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        // Lets the presenter clean up before the reference is cleared, so a later init makes no
        // request.
        mPresenter?.onDestroy()
        mPresenter = null
    }

    override fun onGetDataActiveTripsHistory(data: List<PayloadResponse>) {
        // On an empty result only the history layout is hidden; the no-message layout keeps
        // whatever visibility it had.
        if (data.isEmpty()){
            rlHistory.visibility = View.GONE
        }else{
            this.dataBookingHistory = data

            listBookingHistory.clear()
            listBookingHistory.addAll(this.dataBookingHistory!!)

            // A new adapter is built for each result, so the previous one is discarded rather than
            // notified.
            val listBookingHistoryAdapter = ListBookingHistoryAdapter(this.listBookingHistory)
            rvBookingHistory.adapter = listBookingHistoryAdapter

            listBookingHistoryAdapter.setOnItemClickCallback(object : ListBookingHistoryAdapter.OnItemClickCallback {
                override fun onItemClicked(data: PayloadResponse) {

                }
            })
            rlHistory.visibility = View.VISIBLE
            rlNoMessage.visibility = View.GONE
        }
    }
}
