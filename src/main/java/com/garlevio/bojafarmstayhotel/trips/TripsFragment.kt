/*
 * Shows the trips screen: three tabs kept in step with a ViewPager, plus a button that opens a
 * dialog with the member's points. When the view is created, it reads the user id and access token
 * from the "userLogin" preferences and stamps the current UTC time. It then posts both as JSON to
 * fetch the point total. A successful reply stores the total in pointMember, which showPoint reads
 * each time its dialog opens; a failed reply opens a warning dialog instead.
 */
package com.garlevio.bojafarmstayhotel.trips

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import android.transition.TransitionInflater
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.TripsFragmentAdapter
import com.garlevio.bojafarmstayhotel.ui.trips.active.ActiveTripsFragment
import com.garlevio.bojafarmstayhotel.ui.trips.history.HistoryTripsFragment
import com.garlevio.bojafarmstayhotel.ui.trips.service.ServiceTripsFragment
import com.garlevio.bojafarmstayhotel.util.Constants
import com.google.android.material.tabs.TabLayout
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

class TripsFragment : Fragment() {

    /**
     * Set in onAttach and read with !! by the tab listener, so it must be attached before any tab
     * is selected.
     */
    private var myContext: FragmentActivity? = null

    val api: ApiService = ApiFactory.apiService
    /**
     * Starts at 0 and changes only when a reply has status "000" and a non-null poinMember, so the
     * dialog shows 0 until then.
     */
    private var pointMember = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        exitTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
    }

    /**
     * The host activity is cast to FragmentActivity, so hosting this fragment in any other
     * Activity type throws here.
     */
    override fun onAttach(activity: Activity) {
        myContext = activity as FragmentActivity?
        super.onAttach(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_trips, container, false)

        val tabLayout = root.findViewById<View>(R.id.tab_layout) as TabLayout
        val viewPager = root.findViewById<View>(R.id.view_pager) as ViewPager
        val btnPoint = root.findViewById<View>(R.id.btnPoint) as ImageView

        // Tab order (0 ACTIVE, 1 SERVICES, 2 HISTORY) must match the adapter's page order and the
        // positions handled in onTabSelected.
        tabLayout.addTab(tabLayout.newTab().setText("ACTIVE"))
        tabLayout.addTab(tabLayout.newTab().setText("SERVICES"))
        tabLayout.addTab(tabLayout.newTab().setText("HISTORY"))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        // The adapter gets tabCount, which is 3 here; if context is null the pager gets no
        // adapter.
        val adapter = context?.let { TripsFragmentAdapter(it, childFragmentManager, tabLayout.tabCount) }
        viewPager.adapter = adapter
        // This listener moves the tab when the user swipes, and onTabSelected moves the pager when
        // a tab is tapped, so the two stay in step.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {

                val fragment: Fragment

                when (tab.position) {
                    0 -> {
                        fragment = ActiveTripsFragment()
                    }
                    1 -> {
                        fragment = ServiceTripsFragment()
                    }
                    2 -> {
                        fragment = HistoryTripsFragment()
                    }
                }

                val transaction = myContext!!.supportFragmentManager.beginTransaction()
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                transaction.commit()
                // The pager jumps to the tapped tab's index, for example tab 2 shows the third
                // page.
                viewPager.currentItem = tab.position
            }

        })

        btnPoint.setOnClickListener{
            showPoint()
        }

        // Missing keys fall back to a single space, which is sent as is in the request and header.
        val sharedPref = context!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = sharedPref.getString("accessToken", " ")
        val userId = sharedPref.getString("userId", " ")

        // UTC is fixed so the timestamp, in the form year-month-day hour:minute:second, does not
        // depend on the device's time zone.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val timeStamp = formatter.format(Instant.now())

        val session = SessionResponse()
        session.userId = userId
        session.timestamp = timeStamp
        val room = RoomRequest()
        room.session = session

        // This runs on every onCreateView, so the points are fetched again each time the view is
        // rebuilt.
        getPoinMember(room, accessToken.toString())

        return root
    }

    /**
     * The body is built by hand as {"session":{"userId":…,"timestamp":…}}; org.json drops a key
     * whose value is null.
     */
    fun getPoinMember(room: RoomRequest, accessToken: String) {

        var jsonSession = JSONObject()
        jsonSession.put("userId", room.session?.userId)
        jsonSession.put("timestamp", room.session?.timestamp)

        var jsonParams = JSONObject()
        jsonParams.put("session", jsonSession)

        val jsonObjectString = jsonParams.toString()
        val requestBody =
            jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())
        // Stays null if the call times out or throws, and the main-thread block below treats that
        // as a failure.
        var response: Response<RoomResponse>? = null
        // The call runs on the IO dispatcher, and the result is applied on the main thread because
        // pointMember and the dialogs belong to the UI; leaving the screen cancels it.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // On timeout the block returns null without assigning response, and the catch only
            // logs.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.getPointMember(
                        accessToken,
                        requestBody
                    )
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch cancelBookingPending: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                // A null response makes this the string "null", so a timeout or exception ends up
                // in the error dialog like any code other than "000".
                val statusCode = response?.body()?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : $statusCode")
                if (statusCode == "000") {
                    withContext(Dispatchers.Main) {
                        if (response?.body()?.payload?.poinMember != null) {
                            // The null check just above makes the !! hold, since nothing else
                            // writes response at this point.
                            pointMember = response?.body()?.payload?.poinMember!!
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        dialogError("Failed to get point member. Please try again")
                    }
                }
            }
        }
    }

    /**
     * The text is set once, when the dialog opens, so a reply that arrives while it is open does
     * not update it.
     */
    fun showPoint() {
        val layoutInflaterAndroid = LayoutInflater.from(context)
        val mView = layoutInflaterAndroid.inflate(R.layout.dialog_point_info, null)
        val alertDialogBuilderUserInput = context?.let {
            AlertDialog.Builder(it)
                .setView(mView)
        }
        val alertDialogAndroid = alertDialogBuilderUserInput?.show()

        // The views come from the shown dialog, so show() must run before these lookups; if
        // context is null, every step becomes a no-op.
        val txtYourPoint = alertDialogAndroid?.findViewById<TextView>(R.id.txtYourPoint)
        txtYourPoint?.text = "Your Point " + pointMember.toString()

        val btnVerify = alertDialogAndroid?.findViewById<Button>(R.id.btnVerify)
        btnVerify?.setOnClickListener {
            alertDialogAndroid?.dismiss()
        }
    }

    fun dialogError(msg: String){
        // context!! needs the fragment to be attached, which the view-lifecycle scope normally
        // ensures by cancelling when the view is destroyed.
        val builder =  AlertDialog.Builder(context!!)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK"){dialogInterface , which ->
            dialogInterface.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

}
