/*
 * Shows pending, on-going and upcoming bookings in three horizontal lists. On each resume or
 * swipe-to-refresh, it builds a request from the stored login values and the current UTC time and
 * passes it to the presenter. The presenter answers through one callback per group, and each
 * callback refills that group's backing list, sets a fresh adapter and toggles section visibility.
 * The views are bound in onCreateView, so the callbacks rely on it having run first. The presenter
 * is attached in onCreate and detached in onDestroy, after which requests are no longer sent.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.service.ListBookingOnGoingResponse
import com.garlevio.bojafarmstayhotel.model.service.ListBookingPendingResponse
import com.garlevio.bojafarmstayhotel.model.service.ListBookingUpComingResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.ListBookingOnGoingAdapter
import com.garlevio.bojafarmstayhotel.ui.adapter.ListBookingPendingAdapter
import com.garlevio.bojafarmstayhotel.ui.adapter.ListBookingUpComingAdapter
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.ArrayList

class ActiveTripsFragment : Fragment(), ActiveTripsContract.View {

    private lateinit var rvBookingPending: RecyclerView
    private lateinit var rvBookingOnGoing: RecyclerView
    private lateinit var rvBookingUpComing: RecyclerView
    private lateinit var rlOnGoing: RelativeLayout
    private lateinit var rlUpComing: RelativeLayout
    private lateinit var rlMessage: RelativeLayout
    private lateinit var rlNoMessage: RelativeLayout
    private lateinit var srlBookingPending: SwipeRefreshLayout
    /**
     * These hold the last non-empty response of each group; an empty response leaves the previous
     * value in place.
     */
    private var dataBookingPending: List<ListBookingPendingResponse>? = null
    private var dataBookingOnGoing: List<ListBookingOnGoingResponse>? = null
    private var dataBookingUpComing: List<ListBookingUpComingResponse>? = null

    private lateinit var myContext: FragmentActivity
    /**
     * These are the backing lists handed to the adapters; each is cleared and refilled from a
     * non-empty response and cleared on refresh.
     */
    private var listBookingPending = ArrayList<ListBookingPendingResponse>()
    private var listBookingOnGoing = ArrayList<ListBookingOnGoingResponse>()
    private var listBookingUpComing = ArrayList<ListBookingUpComingResponse>()
    private var dialog: AlertDialog? = null
    private var mPresenter: ActiveTripsContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachPresenter(ActiveTripsPresenter(this))
    }

    /**
     * Builds the request from the userId saved in the userLogin preferences plus a timestamp, and
     * passes it with the saved token to the presenter; the request is skipped if the presenter is
     * detached.
     */
    fun init() {
        val sharedPref = activity!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        // A missing key yields the single-space default rather than null.
        val token = sharedPref.getString("accessToken", " ")
        val userId = sharedPref.getString("userId", " ")
        // The time is formatted in UTC, so the timestamp does not depend on the device time zone,
        // and it always has the 19-character form yyyy-MM-dd HH:mm:ss.
        val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val timeStamp = dateTimeFormatter.format(Instant.now())
        val sessionResponse = SessionResponse().apply {
            this.userId = userId
            this.timestamp = timeStamp
        }
        val requestBooking = RoomRequest().apply {
            this.session = sessionResponse
        }
        // The string template turns the nullable result of getString into a non-null String, as
        // the presenter parameter requires.
        mPresenter?.loadActiveTrips(requestBooking, "$token")
    }

    /**
     * Reloading on every resume keeps the lists current when the user comes back to this screen.
     */
    override fun onResume() {
        super.onResume()
        init()
    }

    /**
     * Pending bookings decide between rlMessage and rlNoMessage; rlNoMessage is shared with the
     * other two callbacks, which hide it when their own group is non-empty, so whichever call runs
     * last sets its final state.
     */
    override fun onGetDataActiveTrips(data: List<ListBookingPendingResponse>) {
        if (data.isEmpty()) {
            rlMessage.visibility = View.GONE
            rlNoMessage.visibility = View.VISIBLE
        }else{
            dataBookingPending = data
            // Clearing first makes the backing list hold exactly this response, not one appended
            // to the previous load.
            listBookingPending.clear()
            dataBookingPending?.let { listBookingPending.addAll(it) }
            // A new adapter is built on each response over the same backing list, so the
            // RecyclerView binds its rows again from this data.
            val listBookingPendingAdapter = ListBookingPendingAdapter(listBookingPending)
            rvBookingPending.adapter = listBookingPendingAdapter

            listBookingPendingAdapter.setOnItemClickCallback(object : ListBookingPendingAdapter.OnItemClickCallback{
                override fun onItemClicked(data: ListBookingPendingResponse) {
                }
            })
            rlMessage.visibility = View.VISIBLE
            rlNoMessage.visibility = View.GONE
        }
    }

    override fun onGetDataActiveTripsOnGoing(data: List<ListBookingOnGoingResponse>) {
        // An empty on-going group hides only its own section and leaves rlNoMessage as it is; the
        // upcoming callback below works the same way.
        if (data.isEmpty()) rlOnGoing.visibility = View.GONE
        else {
            dataBookingOnGoing = data
            listBookingOnGoing.clear()
            dataBookingOnGoing?.let { listBookingOnGoing.addAll(it) }
            val listBookingOnGoingAdapter = ListBookingOnGoingAdapter(listBookingOnGoing)
            rvBookingOnGoing.adapter = listBookingOnGoingAdapter

            listBookingOnGoingAdapter.setOnItemClickCallback(object : ListBookingOnGoingAdapter.OnItemClickCallback{
                override fun onItemClicked(data: ListBookingOnGoingResponse) {
                }
            })
            rlOnGoing.visibility = View.VISIBLE
            rlNoMessage.visibility = View.GONE
        }
    }

    override fun onGetDataActiveTripsUpComing(data: List<ListBookingUpComingResponse>) {
        if (data.isEmpty()) rlUpComing.visibility = View.GONE
        else {
            dataBookingUpComing = data
            listBookingUpComing.clear()
            dataBookingUpComing?.let { listBookingUpComing.addAll(it) }
            val listBookingUpComingAdapter = ListBookingUpComingAdapter(listBookingUpComing)
            rvBookingUpComing.adapter = listBookingUpComingAdapter

            listBookingUpComingAdapter.setOnItemClickCallback(object : ListBookingUpComingAdapter.OnItemClickCallback{
                override fun onItemClicked(data: ListBookingUpComingResponse) {
                }
            })
            rlUpComing.visibility = View.VISIBLE
            rlNoMessage.visibility = View.GONE
        }
    }

    /**
     * The host must be a FragmentActivity, or the cast throws ClassCastException; the reference is
     * stored before super.onAttach runs.
     */
    override fun onAttach(activity: Activity) {
        myContext = activity as FragmentActivity
        super.onAttach(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_active_trips, container, false)

        //pending
        rvBookingPending = root.findViewById(R.id.rvBookingPending)
        // Each group scrolls sideways; setHasFixedSize tells the RecyclerView that adapter changes
        // do not alter its own size.
        val layoutManagerPending = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvBookingPending.setHasFixedSize(true)
        rvBookingPending.layoutManager = layoutManagerPending

        //on going
        rvBookingOnGoing = root.findViewById(R.id.rvBookingOnGoing)
        val layoutManagerOnGoing = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvBookingOnGoing.setHasFixedSize(true)
        rvBookingOnGoing.layoutManager = layoutManagerOnGoing

        //up coming
        rvBookingUpComing = root.findViewById(R.id.rvBookingUpComing)
        val layoutManagerUpComing = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvBookingUpComing.setHasFixedSize(true)
        rvBookingUpComing.layoutManager = layoutManagerUpComing

        rlOnGoing = root.findViewById(R.id.rlOnGoing)
        rlUpComing = root.findViewById(R.id.rlUpComing)
        rlMessage = root.findViewById(R.id.rlMessage)
        rlNoMessage = root.findViewById(R.id.rlNoMessage)

        srlBookingPending = root.findViewById(R.id.srlBookingPending)
        // A refresh blanks the sections with INVISIBLE, which keeps their layout space, shows
        // rlNoMessage until responses arrive, empties the backing lists, and resends the request.
        srlBookingPending.setOnRefreshListener {
            rlUpComing.visibility = View.INVISIBLE
            rlOnGoing.visibility = View.INVISIBLE
            rlMessage.visibility = View.INVISIBLE
            rlNoMessage.visibility = View.VISIBLE

            listBookingOnGoing.clear()
            listBookingPending.clear()
            listBookingUpComing.clear()

            init()
            // The spinner is stopped as soon as init returns, not when the callbacks arrive.
            srlBookingPending.isRefreshing = false
        }

        return root
    }

    /**
     * Detaches the presenter, so a request still running finds no view to report to.
     */
    override fun onDestroy() {
        detachPresenter()
        super.onDestroy()
    }

    override fun dialogError(msg: String) {
        // Needs the fragment attached; onDestroy detaches the presenter that calls it.
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK", { dialog, which ->
            dialog.dismiss()
        })
        builder.setMessage(msg)
        builder.show()
    }

    override fun attachPresenter(presenter: ActiveTripsContract.Presenter) {
        this.mPresenter = presenter
    }

    /**
     * Dismisses any dialog held in the field, lets the presenter clean up, then drops the
     * reference so later init calls skip the request.
     */
    override fun detachPresenter() {
        dialog?.dismiss()
        mPresenter?.onDestroy()
        mPresenter = null
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }
}
