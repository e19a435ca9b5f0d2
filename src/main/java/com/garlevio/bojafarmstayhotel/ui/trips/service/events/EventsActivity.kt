/*
 * Fetches an events list from the API and shows it as an ongoing section plus one of two recent
 * sections. onCreate calls init, which binds the views, gives each RecyclerView a linear layout
 * manager and then calls getListEvent. getListEvent loads on the IO dispatcher and passes the
 * payload to the list handlers on the main thread. Each handler fills its backing list, attaches a
 * ListOngoingOthersAdapter and wires taps to store the event id in the "eventOthers" preferences
 * before opening DetailEventsActivity. All handlers write llNoData, so whichever handler runs last
 * decides whether it is visible.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.events

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.service.OnGoingOthersResponse
import com.garlevio.bojafarmstayhotel.model.service.OtherResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.ListOngoingOthersAdapter
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.Response

class EventsActivity : AppCompatActivity() {

    /**
     * Holds the last ongoing list received; it is only copied into listEvents.
     */
    private var dataEvents: List<OnGoingOthersResponse>? = null
    /**
     * Shared by onGetDataRecently and onGetDataRecently2; only one of them runs per response.
     */
    private var dataEventsRecently: List<OnGoingOthersResponse>? = null
    private lateinit var llNoData: LinearLayout
    private lateinit var llOngoing: LinearLayout
    private lateinit var llRecently: LinearLayout
    private lateinit var llRecently2: LinearLayout
    private lateinit var rlRecently: RelativeLayout

    val api: ApiService = ApiFactory.apiService

    /**
     * Backing list handed to the ongoing adapter; it is cleared and refilled rather than replaced.
     */
    private val listEvents = ArrayList<OnGoingOthersResponse>()

    /**
     * Backing list shared by whichever recent RecyclerView is filled in this response.
     */
    private val listEventsRecently = ArrayList<OnGoingOthersResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events)

        init()
    }

    /**
     * Must run after setContentView because every findViewById here depends on the inflated
     * layout.
     */
    fun init() {
        llOngoing = findViewById(R.id.llOngoing)
        llRecently = findViewById(R.id.llRecently)
        llNoData = findViewById(R.id.llNoData)
        rlRecently = findViewById(R.id.rlRecently)
        llRecently2 = findViewById(R.id.llRecently2)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            super.onBackPressed()
        }

        findViewById<RecyclerView>(R.id.rvRecentlyEvent).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvRecentlyEvent).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.rvRecentlyEvent2).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvRecentlyEvent2).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.rvOnGoingEvent).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvOnGoingEvent).layoutManager = LinearLayoutManager(this)

        getListEvent()
    }

    fun getListEvent() {
        // Stays null if the call throws or exceeds Constants.REQUEST_TIMEOUT; both cases fall
        // through to the no-data branch below.
        var response: Response<OtherResponse>? = null
        lifecycleScope.launch(Dispatchers.IO) {

            withContext(Dispatchers.Main) {
            }
            // On timeout the block is cancelled and yields null, but the coroutine continues with
            // response unset.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.loadListEvent()

                } catch (ex: Exception) {
                    Log.d(ContentValues.TAG, "catch getListEvent: ${ex.message}")
                }
            }

            // A missing response, body or status turns into the string "null", which never equals
            // "000", so failures show llNoData.
            val statusCode = response?.body()?.status?.statusCode.toString()
            Log.e("TAG", "Status Code : $statusCode")

            Log.e("TAG", "Size: ${response?.body()?.payload?.onGoing?.size}")

            if (statusCode == "000") {
                withContext(Dispatchers.Main) {
                    // Runs before the recent handler, so the recent handler's llNoData setting
                    // wins. For example, an empty ongoing list shows llNoData, then a non-empty
                    // recent list hides it again.
                    response?.body()?.payload?.onGoing?.let { onGetDataOnGoing(it) }

                    // Uses the second recent section only when ongoing is an empty list. A null
                    // ongoing list compares unequal to 0 and takes the else branch.
                    if (response?.body()?.payload?.onGoing?.size == 0) {
                        response?.body()?.payload?.recently?.let { onGetDataRecently2(it) }
                    } else {
                        response?.body()?.payload?.recently?.let { onGetDataRecently(it) }
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    llNoData.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * An empty list hides the ongoing section; otherwise it rebuilds the adapter on each call.
     */
    fun onGetDataOnGoing(data: List<OnGoingOthersResponse>) {
        if (data.isEmpty()) {
            llOngoing.visibility = View.GONE
            llNoData.visibility = View.VISIBLE
        } else {
            Log.e("TAG", "DATA MY REQUEST : ${data.size}")
            dataEvents = data
            listEvents.clear()
            dataEvents?.let { listEvents.addAll(it) }
            val listEventsAdapter = ListOngoingOthersAdapter(listEvents)
            findViewById<RecyclerView>(R.id.rvOnGoingEvent).adapter = listEventsAdapter

            listEventsAdapter.setOnItemClickCallback(object :
                ListOngoingOthersAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: OnGoingOthersResponse?) {
                    dataList?.let { events ->
                        getSharedPreferences("eventOthers", MODE_PRIVATE).edit().run {
                            putString("id", "${events.id}")
                            commit()
                        }

                        goToDetailEvent()
                    }
                }
            })
            llOngoing.visibility = View.VISIBLE
            llNoData.visibility = View.GONE
        }
    }

    /**
     * Passes no extras; the chosen event reaches the next screen only through the "eventOthers"
     * preference entry.
     */
    fun goToDetailEvent() {
        val intent = Intent(this, DetailEventsActivity::class.java)
        startActivity(intent)
    }

    /**
     * Used when ongoing events exist. On empty input it also hides rlRecently, which
     * onGetDataRecently2 never touches.
     */
    fun onGetDataRecently(data: List<OnGoingOthersResponse>) {
        if (data.isEmpty()) {
            llRecently.visibility = View.GONE
            llNoData.visibility = View.VISIBLE
            rlRecently.visibility = View.GONE
        } else {
            Log.e("TAG", "DATA MY REQUEST : ${data.size}")
            dataEventsRecently = data
            listEventsRecently.clear()
            dataEventsRecently?.let { listEventsRecently.addAll(it) }
            val listEventsAdapter = ListOngoingOthersAdapter(listEventsRecently)
            findViewById<RecyclerView>(R.id.rvRecentlyEvent).adapter = listEventsAdapter

            listEventsAdapter.setOnItemClickCallback(object :
                ListOngoingOthersAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: OnGoingOthersResponse?) {
                    dataList?.let { events ->
                        getSharedPreferences("eventOthers", MODE_PRIVATE).edit().run {
                            putString("id", "${events.id}")
                            commit()
                        }

                        goToDetailEvent()
                    }
                }
            })
            llRecently.visibility = View.VISIBLE
            rlRecently.visibility = View.VISIBLE
            llNoData.visibility = View.GONE
        }
    }

    /**
     * Used when the ongoing list is empty; it fills rvRecentlyEvent2 and toggles llRecently2
     * instead of llRecently and rlRecently.
     */
    fun onGetDataRecently2(data: List<OnGoingOthersResponse>) {
        if (data.isEmpty()) {
            llRecently2.visibility = View.GONE
            llNoData.visibility = View.VISIBLE
        } else {
            Log.e("TAG", "DATA MY REQUEST : ${data.size}")
            dataEventsRecently = data
            listEventsRecently.clear()
            dataEventsRecently?.let { listEventsRecently.addAll(it) }
            val listEventsAdapter = ListOngoingOthersAdapter(listEventsRecently)
            findViewById<RecyclerView>(R.id.rvRecentlyEvent2).adapter = listEventsAdapter

            listEventsAdapter.setOnItemClickCallback(object :
                ListOngoingOthersAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: OnGoingOthersResponse?) {
                    dataList?.let { events ->
                        getSharedPreferences("eventOthers", MODE_PRIVATE).edit().run {
                            putString("id", "${events.id}")
                            commit()
                        }

                        goToDetailEvent()
                    }
                }
            })
            llRecently2.visibility = View.VISIBLE
            llNoData.visibility = View.GONE
        }
    }

    /**
     * Shows a one-button dialog titled "Success"; OK just dismisses it.
     */
    fun dialogSuccess(msg: String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK"){dialogInterface, which ->
            dialogInterface.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Same as dialogSuccess but titled "Warning".
     */
    fun dialogError(msg: String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK"){dialogInterface, which ->
            dialogInterface.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }
}
