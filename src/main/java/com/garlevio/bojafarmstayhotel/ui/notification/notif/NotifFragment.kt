/*
 * Shows the signed-in user's notification list. When the view is created, it reads the stored
 * access token and user id from the "userLogin" preferences and adds a UTC timestamp. It posts
 * these as a JSON session to the notification endpoint, then either fills the RecyclerView or
 * shows the empty-state panel. Control runs onCreateView, init, getNotificationList, then
 * onGetDataNotif, so both lateinit views must be bound before init is called. Status "000" loads
 * data, "001" leaves the screen unchanged, and any other outcome, including a timeout, shows a
 * warning dialog.
 */
package com.garlevio.bojafarmstayhotel.ui.notification.notif

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.notifications.NotificationRespon
import com.garlevio.bojafarmstayhotel.model.notifications.PayloadNotification
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.ui.adapter.ListNotificationListAdapter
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

open class NotifFragment : Fragment() {

    val api: ApiService = ApiFactory.apiService

    /**
     * Set in onAttach; if the host activity is not a FragmentActivity, the cast there throws
     * ClassCastException.
     */
    private var myContext: FragmentActivity? = null
    private lateinit var rvNotification: RecyclerView
    /**
     * Holds the latest payload reference; listCategoriResto is the list handed to the adapter.
     */
    private var dataCategoriResto: List<PayloadNotification>? = null
    /**
     * Cleared and refilled on each successful load, so it mirrors only the newest payload.
     */
    private val listCategoriResto = ArrayList<PayloadNotification>()

    /**
     * Empty-state panel; onGetDataNotif toggles it between VISIBLE and GONE.
     */
    private lateinit var llNoData: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(activity: Activity) {
        myContext = activity as FragmentActivity
        super.onAttach(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val root = inflater.inflate(R.layout.fragment_notif, container, false)

        rvNotification = root.findViewById(R.id.rvNotification)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvNotification.setHasFixedSize(true)
        rvNotification.layoutManager = layoutManager

        llNoData = root.findViewById(R.id.llNoData)

        // Runs only after rvNotification and llNoData are assigned, because the response handler
        // writes to both.
        init()

        return root
    }

    fun init() {
        // context!! throws if the fragment is detached. Missing keys fall back to a single space,
        // not null.
        val sharedPreferences = context!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = sharedPreferences.getString("accessToken", " ")
        val userId = sharedPreferences.getString("userId", " ")

        // withZone is required because an Instant carries no zone, and formatting its date and
        // time fields without one throws UnsupportedTemporalTypeException.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(
            ZoneOffset.UTC)

        val formatted = formatter.format(Instant.now())

        val ses = SessionResponse()
        ses.userId = userId
        ses.timestamp = formatted

        val room = RoomRequest()
        room.session = ses

        // getString returns String?, and toString converts it to the non-null String the request
        // needs.
        getNotificationList(room, accessToken.toString())
    }

    /**
     * Same as dialogError except for the title; both require an attached context because of
     * context!!.
     */
    fun dialogSuccess(msg: String){
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK"){dialogInterface, which ->
            dialogInterface.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    fun dialogError(msg: String){
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK"){dialogInterface, which ->
            dialogInterface.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Builds the request body by hand from the session fields. A null userId or timestamp removes
     * that key from the JSON rather than sending null.
     */
    fun getNotificationList(room: RoomRequest, accessToken: String) {

        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val jsonObject = JSONObject()
        jsonObject.put("session", session)

        val jsonObjectString = jsonObject.toString()
        val body = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())
        // Captured by the coroutine and stays null if the call times out or throws.
        var response: Response<NotificationRespon>? = null
        // The request runs on the IO dispatcher so the network call never blocks the main thread;
        // results are handed back to Main before any view or dialog is touched. It is tied to the
        // fragment's view, so it is cancelled once the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
            }
            // On timeout this returns null without throwing, and an exception inside is logged and
            // swallowed. In both cases response is left null.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.getListNotif(accessToken, body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch getNotificationList: ${e.message}")
                }

            }
            withContext(Dispatchers.Main) {
                // A null anywhere in the chain becomes the text "null". For example, a timeout
                // gives response null, statusCode "null", and the else branch shows the warning
                // dialog.
                val statusCode = response?.body()?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : $statusCode")
                if (statusCode == "000") {
                    withContext(Dispatchers.Main) {
                        // With status "000" but a null payload, nothing on screen changes.
                        response?.body()?.payload?.let {
                            onGetDataNotif(
                               it
                            )
                        }
                    }
                } else if (statusCode == "001") {

                } else {
                    withContext(Dispatchers.Main){
                        dialogError("Failed to get notification List. Please try again")
                    }
                }
            }
        }

    }

    /**
     * Open so a subclass can handle the payload differently. An empty list only reveals the panel
     * and does not touch the current adapter.
     */
    open fun onGetDataNotif(data: List<PayloadNotification>) {
        if (data.isEmpty()) {
            llNoData.visibility = View.VISIBLE
        } else {
            Log.e("TAG", "DATA MY REQUEST : ${data.size}")
            dataCategoriResto = data
            listCategoriResto.clear()
            dataCategoriResto?.let { listCategoriResto.addAll(it) }
            // Each load builds a new adapter over the shared list instead of notifying the
            // existing one.
            val adapterCollection = ListNotificationListAdapter(listCategoriResto)
            rvNotification.adapter = adapterCollection

            adapterCollection.setOnItemClickCallback(object :
                ListNotificationListAdapter.OnItemClickCallback {
                // The click handler has no body, so tapping a notification does nothing.
                override fun onItemClicked(dataList: PayloadNotification) {

                }
            })

            llNoData.visibility = View.GONE
        }
    }
}
