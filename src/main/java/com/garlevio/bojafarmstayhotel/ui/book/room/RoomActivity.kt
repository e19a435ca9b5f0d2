/*
 * Shows the rooms available for a date range, guest count and room count, and lets the user pick
 * one to open the detail screen. On creation it reads saved login and search data from shared
 * preferences. It builds a RoomRequest from a session (user ID plus a UTC timestamp) and a
 * payload, and passes it with the access token to the presenter. The date range picker and the
 * guest and room popups each update the search fields and call loadRoom, which sends the same kind
 * of request again. Results arrive through the RoomContract.View callbacks, which switch between a
 * shimmer placeholder, a no-data panel and the list. Choosing a room writes the search and room
 * details to the "room" preferences before RoomDetailActivity is started.
 */
package com.garlevio.bojafarmstayhotel.ui.book.room

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aminography.primecalendar.civil.CivilCalendar
import com.aminography.primedatepicker.picker.PrimeDatePicker
import com.aminography.primedatepicker.picker.callback.RangeDaysPickCallback
import com.garlevio.bojafarmstayhotel.BaseActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.book.getThemeFactory
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomAvailableResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.ui.book.room.detail.RoomDetailActivity
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.snackbar.Snackbar

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

/**
 * Acts as the View side of RoomContract; the presenter is set through attachPresenter and released
 * in detachPresenter.
 */
class RoomActivity : BaseActivity(), RoomContract.View {

    /**
     * Nullable so detachPresenter can drop it; every call goes through ?., so a request made after
     * detach is ignored.
     */
    private var mPresenter: RoomContract.Presenter? = null
    private var dialog: AlertDialog? = null
    /**
     * Holds the last non-empty result from onGetDataRoomAvailable; an empty result leaves it
     * unchanged.
     */
    private var dataRoomAvailable: List<RoomAvailableResponse>? = null
    /**
     * Backing list handed to each new ListRoomAvailableAdapter; it is cleared and refilled on
     * every result.
     */
    private val listRoomAvailable = ArrayList<RoomAvailableResponse>()

    /**
     * Current search dates in yyyy-MM-dd, the format used in requests, in the picker's
     * LocalDate.parse and in the "room" preferences.
     */
    var sDate: String? = null
    var eDate: String? = null
    /**
     * Counts are kept as digit strings and turned into ints with Integer.parseInt when a request
     * is built; each popup offers 1 to 5.
     */
    var guestSum: String? = "1"
    var totalRoom: String? = "1"

    private var progressDialog: ProgressDialog? = null
    private var progressDialogCalendar: ProgressDialog? = null

    /**
     * Filled from the "userLogin" preferences in init; loadRoom reads its own fresh copies instead
     * of these fields.
     */
    var accessToken:    String?   = null
    var userID:         String?   = null
    /**
     * lateinit and bound in init, so loadingOn and the result callbacks must not run before init.
     */
    private lateinit var llNoData: LinearLayout
    /**
     * The presenter is attached before init because init sends the first request through
     * mPresenter, and that call would do nothing while it is null.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room)

        // presenter
        attachPresenter(RoomPresenter(this))

        // on load
        init()
    }

    /**
     * Binds views, shows the user name, sends the first availability request from the saved
     * search, and wires the date, guest and room controls.
     */
    @SuppressLint("WrongConstant", "NotifyDataSetChanged", "SimpleDateFormat")
    private fun init(){

        progressDialog = ProgressDialog(this)

        progressDialogCalendar = ProgressDialog(this)

        val txtStartDate = findViewById<View>(R.id.txtStartDate) as TextView
        val txtEndDate = findViewById<View>(R.id.txtEndDate) as TextView
        val txtGuest = findViewById<View>(R.id.txtGuest) as TextView
        val txtRoom = findViewById<View>(R.id.txtRoom) as TextView
        val txtName = findViewById<View>(R.id.txtName) as TextView
        val btnBack = findViewById<View>(R.id.btnBack) as ImageView
        val rlBtnStartDate = findViewById<View>(R.id.rlBtnStartDate) as LinearLayout
        val rlEndDate = findViewById<View>(R.id.rlEndDate) as LinearLayout
        val rlButtonGuest = findViewById<View>(R.id.rlButtonGuest) as LinearLayout
        val rlButtonRoom = findViewById<View>(R.id.rlButtonRoom) as LinearLayout
        llNoData = findViewById(R.id.llNoData)
        findViewById<RecyclerView>(R.id.rvRoomAvailable).setHasFixedSize(true)

        val rvRoomAvailable = findViewById<RecyclerView>(R.id.rvRoomAvailable)
        rvRoomAvailable.layoutManager = LinearLayoutManager(this)

        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        // get local storage
        val userLogin = getSharedPreferences("userLogin", MODE_PRIVATE)
        // The defaults " " and "-" mean nothing was stored.
        accessToken = userLogin.getString("accessToken", " ")
        userID = userLogin.getString("userId", "-")
        val expired = userLogin.getString("expired", " ")

        val myProfile = getSharedPreferences("myProfile", MODE_PRIVATE)
        val fullName = userLogin.getString("name", " ")

        // The profile name is shown only while the stored expiry is still in the future; it is
        // parsed in the device's time zone. A missing expiry or one that has passed shows "Guest".
        if (expired != " ") {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = sdf.parse(expired.toString())
            val timeToNow = System.currentTimeMillis()
            if (timeToNow < date.time) {
                txtName.text = myProfile.getString("name", "")
            } else {
                txtName.text = "Guest"
            }
        } else {
            txtName.text = "Guest"
        }

        val shake = AnimationUtils.loadAnimation(this, R.anim.shake_animation)
        (findViewById<View>(R.id.circle_status_user) as ImageView).startAnimation(shake)


        // set session
        val timeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        // The session timestamp is the current instant formatted in UTC with the yyyy-MM-dd
        // HH:mm:ss pattern.
        val nowUtc = Instant.now()
        val timeS = timeFormatter.format(nowUtc)

        val session = SessionResponse()
        session.userId = userID
        session.timestamp = timeS

        // get saved room search
        val room = getSharedPreferences("room", Context.MODE_PRIVATE)

        // Restores the last search from the "room" preferences: the request-format dates, the
        // display-format dates and the guest count.
        sDate = room.getString("startDate", " ")
        eDate = room.getString("endDate", " ")
        val sDateFormat = room.getString("startDateFormat", " ")
        val eDateFormat = room.getString("endDateFormat", " ")
        guestSum = room.getString("guest", " ")

        //payload
        val payload = PayloadResponse()
        // The first request sets only dates and guests; payload.totalRoom is left unset here, even
        // though totalRoom starts at "1".
        payload.startDate = sDate
        payload.endDate = eDate
        payload.guest = Integer.parseInt(guestSum.toString())

        val request = RoomRequest()
        request.session = session
        request.payload = payload


        txtStartDate.text = sDateFormat
        txtEndDate.text = eDateFormat
        txtGuest.text = guestSum.toString() +" GUEST"
        // The shimmer runs as a placeholder until a result callback stops or hides it.
        findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).startShimmerAnimation()
        findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).visibility = View.VISIBLE
        loadingOn()
        mPresenter?.loadRoomAvailable(request, accessToken.toString())


        rlBtnStartDate.setOnClickListener {
            // Runs when the user confirms a range. Each picked day becomes two strings: "d MMM
            // yyyy" for the labels and "yyyy-MM-dd" for the request. The request strings are
            // stored in sDate and eDate, and the search is reloaded with the current guest and
            // room counts.
            val onDateSelectedCallbackStartDate = RangeDaysPickCallback { startDate, endDate ->
                val sDateStartDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                val sDateEndDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                sDateStartDate.timeInMillis = startDate!!.timeInMillis
                sDateEndDate.timeInMillis = endDate!!.timeInMillis

                val simpleDateFormat = SimpleDateFormat("d MMM yyyy")
                val startDateFormat = simpleDateFormat.format(sDateStartDate.time)
                val endDateFormat   = simpleDateFormat.format(sDateEndDate.time)

                val simpleDateFormatReq = SimpleDateFormat("yyyy-MM-dd")
                val sDateFormatRequest = simpleDateFormatReq.format(sDateStartDate.time)
                val eDateFormatRequest = simpleDateFormatReq.format(sDateEndDate.time)

                sDate = sDateFormatRequest
                eDate = eDateFormatRequest

                txtStartDate.text = startDateFormat
                txtEndDate.text = endDateFormat

                findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).startShimmerAnimation()
                findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).visibility = View.VISIBLE
                loadRoom(sDateFormatRequest, eDateFormatRequest, Integer.parseInt(guestSum.toString()), Integer.parseInt(totalRoom!!))
            }

            // init is today and is passed as the earliest selectable day, so past days cannot be
            // picked. min and max are then set from the saved search so that range is preselected.
            val init = CivilCalendar()
            val min = CivilCalendar()
            val max = CivilCalendar()

            val sCivil = LocalDate.parse(sDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            val eCivil = LocalDate.parse(eDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"))

            // CivilCalendar months count from 0 while LocalDate counts from 1, so the month is
            // reduced by one: a monthValue of 3 becomes index 2.
            min[sCivil.year, sCivil.monthValue - 1] = sCivil.dayOfMonth
            max[eCivil.year, eCivil.monthValue - 1] = eCivil.dayOfMonth

            val rangeDateDialogStartDate = PrimeDatePicker.dialogWith(init)
                .pickRangeDays(onDateSelectedCallbackStartDate)
                .initiallyPickedRangeDays(min, max)
                .minPossibleDate(init)
                .applyTheme(getThemeFactory())
                .build()

            rangeDateDialogStartDate.show(supportFragmentManager, "rlEndDate")
        }

        // Opens the same range picker as the start date control, so tapping either date field
        // edits the whole range.
        rlEndDate.setOnClickListener {
            val onDateSelectedCallbackStartDate = RangeDaysPickCallback { startDate, endDate ->
                val sDateStartDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                val sDateEndDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                sDateStartDate.timeInMillis = startDate!!.timeInMillis
                sDateEndDate.timeInMillis = endDate!!.timeInMillis

                val simpleDateFormat = SimpleDateFormat("d MMM yyyy")
                val startDateFormat = simpleDateFormat.format(sDateStartDate.time)
                val endDateFormat   = simpleDateFormat.format(sDateEndDate.time)

                val simpleDateFormatReq = SimpleDateFormat("yyyy-MM-dd")
                val sDateFormatRequest = simpleDateFormatReq.format(sDateStartDate.time)
                val eDateFormatRequest = simpleDateFormatReq.format(sDateEndDate.time)

                sDate = sDateFormatRequest
                eDate = eDateFormatRequest

                txtStartDate.text = startDateFormat
                txtEndDate.text = endDateFormat

                findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).startShimmerAnimation()
                findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).visibility = View.VISIBLE
                loadRoom(sDateFormatRequest, eDateFormatRequest, Integer.parseInt(guestSum.toString()), Integer.parseInt(totalRoom!!))
            }

            val init = CivilCalendar()
            val min = CivilCalendar()
            val max = CivilCalendar()

            val sCivil = LocalDate.parse(sDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            val eCivil = LocalDate.parse(eDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"))

            min[sCivil.year, sCivil.monthValue - 1] = sCivil.dayOfMonth
            max[eCivil.year, eCivil.monthValue - 1] = eCivil.dayOfMonth

            val rangeDateDialogStartDate = PrimeDatePicker.dialogWith(init)
                .pickRangeDays(onDateSelectedCallbackStartDate)
                .initiallyPickedRangeDays(min, max)
                .minPossibleDate(init)
                .applyTheme(getThemeFactory())
                .build()

            rangeDateDialogStartDate.show(supportFragmentManager, "rlEndDate")

        }

        rlButtonRoom.setOnClickListener { v ->
            showPopupRoomNumber(v)

        }
        rlButtonGuest.setOnClickListener { v ->
            showPopupGuest(v)

        }

    }


    /**
     * Offers 1 to 5 guests. Item IDs run 0..4 and both the title and the count are ID + 1, so
     * picking ID 2 sets "3 GUEST" and guestSum "3". It then reloads with the current dates and
     * room count.
     */
    fun showPopupGuest(v: View) {

        val popup = PopupMenu(this, v)

        var idM= 0
        for (i in 0..4) {
            popup.menu.add(0, idM, idM, (idM+1).toString() +" GUEST")
            idM++
        }

        popup.setOnMenuItemClickListener { item ->

            findViewById<TextView>(R.id.txtGuest).text = (item.itemId + 1).toString() +" GUEST"
            guestSum = (item.itemId + 1).toString()

            findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).startShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).visibility = View.VISIBLE
            loadRoom(sDate.toString(), eDate.toString(), item.itemId + 1, Integer.parseInt(totalRoom!!))

            // Returning false reports the click as not consumed by this listener.
            false
        }

        // Showing the popup menu
        popup.show()
    }

    /**
     * Offers 1 to 5 rooms the same way, but a pick also sets the guest count to the same number.
     * Choosing ID 1 gives "2 ROOM", "2 GUEST" and a request with guest 2 and totalRoom 2.
     */
    fun showPopupRoomNumber(v: View) {

        val popup = PopupMenu(this, v)
        var idM = 0
        for (i in 0..4) {
            popup.menu.add(0, idM, idM, (idM+1).toString() +" ROOM")
            idM++
        }


        popup.setOnMenuItemClickListener { item ->

            findViewById<TextView>(R.id.txtRoom).text = (item.itemId + 1).toString() +" ROOM"
            totalRoom = (item.itemId + 1).toString()

            findViewById<TextView>(R.id.txtGuest).text = (item.itemId + 1).toString() +" GUEST"
            guestSum = (item.itemId + 1).toString()
            findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).startShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).visibility = View.VISIBLE
            loadRoom(sDate.toString(), eDate.toString(), Integer.parseInt(guestSum!!), item.itemId + 1)

            false
        }

        // Showing the popup menu
        popup.show()
    }

    /**
     * Builds and sends one availability request. The token and user ID are read from preferences
     * again, so the values current at call time are used.
     */
    fun loadRoom(startDate: String, endDate: String, guest: Int, room: Int){
        loadingOn()
        val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = userLogin.getString("accessToken", " ")
        val userID = userLogin.getString("userId", " ")

        // set session
        val timeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val nowUtc = Instant.now()
        val timeS = timeFormatter.format(nowUtc)

        val session = SessionResponse()
        session.userId = userID
        session.timestamp = timeS

        val payload = PayloadResponse()
        payload.startDate = startDate
        payload.endDate = endDate
        payload.guest = guest
        payload.totalRoom = room

        // call request
        val request = RoomRequest()
        request.session = session
        request.payload = payload

        // send parameter
        val addRoomDetail = getSharedPreferences("room", Context.MODE_PRIVATE).edit()
        addRoomDetail.putString("startDate", sDate)
        addRoomDetail.putString("endDate", eDate)
        addRoomDetail.commit()

        // presenter
        mPresenter?.loadRoomAvailable(request, accessToken.toString())
    }

    /**
     * Left empty; loading is shown through the shimmer and llNoData instead.
     */
    override fun showProgress() {
    }

    override fun hideProgress() {

    }

    /**
     * Shows a warning dialog with a single OK button that dismisses it; a new dialog is built on
     * each call.
     */
    override fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK"){dialogInterface, which ->
            dialogInterface.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Clears the list and attaches a fresh empty adapter, hides the list and shows the no-data
     * panel. The shimmer is made visible here without being started or stopped.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun setEmptyDataRoomAvailable() {
        listRoomAvailable.clear()
        val listRoomAvailableAdapter = ListRoomAvailableAdapter(listRoomAvailable)
        findViewById<RecyclerView>(R.id.rvRoomAvailable).adapter = listRoomAvailableAdapter
        findViewById<RecyclerView>(R.id.rvRoomAvailable).visibility = View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).visibility = View.VISIBLE
        llNoData.visibility = View.VISIBLE
    }

    /**
     * An empty list shows the no-data panel with the shimmer stopped but still visible. A
     * non-empty list replaces the contents of listRoomAvailable and shows the list.
     */
    @SuppressLint("NotifyDataSetChanged", "WrongConstant")
    override fun onGetDataRoomAvailable(data: List<RoomAvailableResponse>) {
        Log.e("TAG", "onGetDataRoomAvailable 1")
        if(data.isEmpty()){
            findViewById<RecyclerView>(R.id.rvRoomAvailable).visibility = View.GONE
            findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).visibility = View.VISIBLE
            llNoData.visibility = View.VISIBLE
        } else {
            Log.e("TAG", "onGetDataRoomAvailable 2")
            dataRoomAvailable = data
            llNoData.visibility = View.GONE

            listRoomAvailable.clear()
            dataRoomAvailable?.let {
                listRoomAvailable.addAll(it)
            }
            // A new adapter is created for every result, so the click callback has to be set again
            // each time.
            val listRoomAvailableAdapter = ListRoomAvailableAdapter(listRoomAvailable)
            findViewById<RecyclerView>(R.id.rvRoomAvailable).adapter = listRoomAvailableAdapter
            listRoomAvailableAdapter.setOnItemClickCallback(object : ListRoomAvailableAdapter.OnItemClickCallback{
                @SuppressLint("WrongConstant")
                override fun onItemClicked(data: RoomAvailableResponse) {
                    // Stores the room's ID, stock, discount code and discount type as strings;
                    // toString turns a null value into the text "null".
                    data?.let {
                        // Committed before goToDetailRoom, so these keys are written before the
                        // next screen starts.
                        val addRoomDetail = applicationContext!!.getSharedPreferences("room", Context.MODE_PRIVATE).edit()
                        addRoomDetail.putString("roomId", it.roomId.toString())
                        addRoomDetail.putString("stock", it.stock.toString())
                        addRoomDetail.putString("discCodeAwal", it.discCode.toString())
                        addRoomDetail.putString("discType", it.type.toString())
                        addRoomDetail.commit()
                        goToDetailRoom(it)
                    }

                }
            })

            findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).stopShimmerAnimation()
            findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvRoomAvailable).visibility = View.VISIBLE
        }

    }
    /**
     * Only hides the no-data panel; each caller starts the shimmer separately.
     */
    fun loadingOn(){
        llNoData.visibility = View.GONE
    }
    /**
     * Stops and hides the shimmer without changing the list or llNoData.
     */
    override fun loadingOff(){
        findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).stopShimmerAnimation()
        findViewById<ShimmerFrameLayout>(R.id.shimmerFrameLayout).visibility = View.GONE
    }

    /**
     * Writes the current search and the room's discount code to the "room" preferences. It then
     * empties the "voucherDetail" preferences, so none of their entries remain when
     * RoomDetailActivity is opened.
     */
    override fun goToDetailRoom(data: RoomAvailableResponse) {
        val addRoomDetail = getSharedPreferences("room", Context.MODE_PRIVATE).edit()
        addRoomDetail.putString("startDate", sDate)
        addRoomDetail.putString("endDate", eDate)
        addRoomDetail.putString("discCode", data.discCode)
        addRoomDetail.putString("guest", guestSum.toString())
        addRoomDetail.putString("totalRoom", totalRoom.toString())
        addRoomDetail.commit()

        // voucher detail
        val addVoucher = getSharedPreferences("voucherDetail", Context.MODE_PRIVATE).edit()
        addVoucher.clear()
        addVoucher.commit()

        val i = Intent(this, RoomDetailActivity::class.java)
        startActivity(i)
    }

    /**
     * Shows a short Snackbar on the swipeRefreshLogin view, which the cast requires to be a
     * RelativeLayout. The "TUTUP" action has an empty body, so tapping it only dismisses the
     * Snackbar.
     */
    override fun onError(msg: String) {
        Snackbar.make(findViewById<View>(R.id.swipeRefreshLogin) as RelativeLayout,
            msg, Snackbar.LENGTH_SHORT).setAction("TUTUP") {

        }.show()
    }

    override fun attachPresenter(presenter: RoomContract.Presenter) {
        this.mPresenter = presenter
    }

    /**
     * Dismisses the dialog and lets the presenter clean up, then clears mPresenter so later calls
     * through it become no-ops.
     */
    override fun detachPresenter() {
        dialog?.dismiss()
        this.mPresenter?.onDestroy()
        this.mPresenter = null
    }

}
