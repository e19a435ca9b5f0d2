package com.garlevio.bojafarmstayhotel.book

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.transition.TransitionInflater
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.chat.ApiChatFactory
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.signin.SignInActivity
import com.garlevio.bojafarmstayhotel.ui.account.updateprofile.UpdateProfileActivity
import com.garlevio.bojafarmstayhotel.ui.book.room.RoomActivity
import com.garlevio.bojafarmstayhotel.ui.chat.socketIO.ChatSocketIOActivity
import com.garlevio.bojafarmstayhotel.ui.notification.NotificationActivity
import com.garlevio.bojafarmstayhotel.util.Constants
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.temporal.WeekFields
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

class BookFragment : Fragment() {

    private lateinit var txtName: TextView
    private lateinit var txtDesc1: TextView
    private lateinit var txtDesc2: TextView
    private lateinit var txtDesc3: TextView
    private lateinit var rlRoot: FrameLayout
    internal lateinit var txtTotalNotif: TextView
    internal lateinit var txtTotalChat: TextView
    internal lateinit var txtTotalNotifSmall: TextView
    internal lateinit var txtTotalChatSmall: TextView
    internal lateinit var txtTotalNotifMax: TextView
    internal lateinit var txtTotalChatMax: TextView
    private lateinit var rlStartDate : RelativeLayout
    private lateinit var rlEndDateButton : RelativeLayout
    internal lateinit var rlUpdatePassword: RelativeLayout

    /**
     * These fields are captured once, when the fragment is constructed. goToRoomAvailable builds
     * today/tomorrow from them, so a fragment kept past midnight still uses the earlier date.
     */
    private val c = Calendar.getInstance()
    private var year = c.get(Calendar.YEAR)
    private var month = c.get(Calendar.MONTH)
    private var day = c.get(Calendar.DAY_OF_MONTH)
    /** Set once the date dialog's OK has saved a picked range, which Reserve then keeps. */
    private var datesPicked = false

    val api = ApiFactory.apiService
    val apiChat = ApiChatFactory.apiService
    internal var userID = ""
    internal var accessToken = ""
    internal var mSocket: Socket? = null
    var Username: String? = ""
    internal var pointMember = 0
    private var isLogin = false
    private var progressDialog: ProgressDialog? = null


    companion object {
        fun newInstance(): BookFragment {
            return BookFragment()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        exitTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
        progressDialog = ProgressDialog(context)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_book, container, false)

        val textViewStartDate : TextView = view.findViewById(R.id.btnStartDate1)
        val textViewEndDate : TextView = view.findViewById(R.id.btnEndDate)
        val textViewInfoStartDate : TextView = view.findViewById(R.id.txtInfoStartDate)

        val textViewStartDate2 : TextView = view.findViewById(R.id.btnStartDate2)
        val textViewEndDate2 : TextView = view.findViewById(R.id.btnEndDate2)
        val textViewEndDateInfo : TextView = view.findViewById(R.id.txtInfoEndDate)


        val btnChat : ImageView = view.findViewById(R.id.btnChat)
        val btnPoint : ImageView = view.findViewById(R.id.btnPoint)
        val btnNotif : ImageView = view.findViewById(R.id.btnNotification)
        val btnReserve : Button = view.findViewById(R.id.btnReserve)
        txtName = view.findViewById(R.id.txtName)
        txtTotalChat = view.findViewById(R.id.txtTotalChat)
        txtTotalNotif = view.findViewById(R.id.txtTotalNotif)
        txtTotalNotifSmall = view.findViewById(R.id.txtTotalNotifSmall)
        txtTotalChatSmall = view.findViewById(R.id.txtTotalChatSmall)
        txtTotalNotifMax = view.findViewById(R.id.txtTotalNotifMax)
        txtTotalChatMax = view.findViewById(R.id.txtTotalChatMax)
        rlRoot = view.findViewById(R.id.rlRoot)
        txtDesc3 = view.findViewById(R.id.txtDesc3)
        txtDesc2 = view.findViewById(R.id.txtDesc2)
        txtDesc1 = view.findViewById(R.id.txtDesc1)
        rlUpdatePassword = view.findViewById(R.id.rlUpdatePassword)
        rlStartDate = view.findViewById(R.id.rlStartDate)
        rlEndDateButton =  view.findViewById(R.id.rlEndDateButton)

        // The "updatePassword" store is wiped on every view creation, so the "updateStatus" flag
        // set by the click below only lasts until the view is rebuilt.
        val prefs = context!!.getSharedPreferences("updatePassword", Context.MODE_PRIVATE)
        val prefsEditor = prefs.edit()
        prefsEditor.clear()
        prefsEditor.commit()

        rlUpdatePassword.setOnClickListener {
            activity?.let { activity ->
                val intent = Intent(activity, UpdateProfileActivity::class.java)
                activity.startActivity(intent)
            }
            val prefs = context!!.getSharedPreferences("updatePassword", Context.MODE_PRIVATE)
            val prefsEditor = prefs.edit()
            // Records that the user was sent to the profile update screen. The banner is hidden
            // right after.
            prefsEditor.putString("updateStatus", "true")
            prefsEditor.commit()

            rlUpdatePassword.visibility = View.GONE
        }


        activity!!.let { activity ->
            val mobileConfig = activity.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
            // "-" marks that no background URL was configured. In that case the root keeps its
            // layout background and visibility.
            val bg = mobileConfig?.getString("homeBg", "-")
            if (bg != "-"){
                Glide.with(context!!)
                    .load(bg).into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {

                            // The root is made visible only once an image or the fallback has been
                            // applied.
                            rlRoot.setBackground(resource)
                            rlRoot.visibility = View.VISIBLE
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            // When Glide clears the loaded drawable, the root falls back to the
                            // bundled room image.
                            rlRoot.setBackgroundResource(R.mipmap.example_room)
                            rlRoot.visibility = View.VISIBLE
                        }
                    })
            }

            // These defaults show only when the "mobileConfig" store has no home texts.
            txtDesc1.text = mobileConfig.getString("homeDescription", "Check in Periode on May Until June 2021")
            txtDesc2.text = mobileConfig.getString("homeSubtitle", "BONUS ON POINTS")
            txtDesc3.text = mobileConfig.getString("homeTitle", "GET A 50%")



            val GetSharedPrefsRoom = activity.getSharedPreferences("room", Context.MODE_PRIVATE)
            val RoomsharedPreferencesEditor = GetSharedPrefsRoom.edit()


            val data = activity.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            // " " marks that no expiry was stored, and the user is then shown as Guest.
            val expired = data?.getString("expired", " ")
            Log.e("TAG", "[BookFragment] - expired : ${expired}")
            if (expired != " ") {
                // The expiry is parsed with the device default time zone. A malformed value makes
                // parse() throw here.
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val date1 = format.parse(expired.toString())

                // The session counts as valid only while the current time is before the stored
                // expiry.
                if (System.currentTimeMillis() < date1.time) {

                    txtName.text = "Guest"
                    val GetSharedPrefsMyProfile =
                        activity.getSharedPreferences("myProfile", Context.MODE_PRIVATE)
                    if (GetSharedPrefsMyProfile != null) {
                        isLogin = true
                        // The profile name replaces "Guest". The chat and notification buttons
                        // decide login by comparing this label with "Guest".
                        txtName.text = GetSharedPrefsMyProfile.getString("name", "")
                        Username = GetSharedPrefsMyProfile.getString("name", "")
                        getStatusPassword()
                        val GetSharedPrefs = context!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                        accessToken = GetSharedPrefs.getString("accessToken", " ").toString()
                        userID = GetSharedPrefs.getString("userId", "").toString()
                        // The request timestamp uses the same pattern as the expiry but is taken
                        // in UTC.
                        val myFormattedCurrentDate =
                            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                                .withZone(ZoneOffset.UTC)
                                .format(Instant.now())
                        val roomSession = SessionResponse()
                        roomSession.userId = userID
                        roomSession.timestamp = myFormattedCurrentDate
                        val roomRequest = RoomRequest()
                        roomRequest.session = roomSession

                        // Both requests share one session object {userId, timestamp}. Results
                        // arrive asynchronously on an IO coroutine.
                        getPoinMember(roomRequest, accessToken)
                        getTotalNotification(roomRequest, accessToken)

                        try {
                            mSocket = IO.socket(Constants.BASE_URL_CHAT)
                        } catch (e: URISyntaxException) {
                        }
                        mSocket!!.connect()
                        // Event names carry the user id, so this client only gets its own unread
                        // counts and messages. The same names are passed to off() in onPause and
                        // goToChat.
                        mSocket!!.on("chat.unread." + userID, onGetTotalChat)
                        mSocket!!.on("message." + userID, onNewMessage)

                        val room = JSONObject()
                        try {
                            room.put("sender", Username)
                            room.put("room", userID)
                            room.put("accessToken", accessToken)
                            // The socket room is the user id itself, with the name and token sent
                            // alongside.
                            mSocket!!.emit("joinRoom", room)
                            Log.e("TAG", "Join : ${userID}")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        val unread = JSONObject()
                        try {
                            unread.put("userId", userID)
                            unread.put("accessToken", accessToken)
                            // Asks the server to send the unread count, which arrives through the
                            // "chat.unread.<userId>" listener registered above.
                            mSocket!!.emit("chat.unread", unread)
                            Log.e("TAG", "chat.unread : ${userID}")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }


                    } else {
                        txtName.text = "Guest"
                        isLogin = false
                    }


                } else {
                    // An expired session shows Guest and takes editors for the profile and login
                    // stores.
                    txtName.text = "Guest"

                    val GetSharedPrefsMP = context?.getSharedPreferences("myProfile", Context.MODE_PRIVATE)
                    val myProfileEditor = GetSharedPrefsMP?.edit()
                    myProfileEditor?.clear()
                    val GetSharedPrefsUserLogin = context?.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                    val userLoginEditor = GetSharedPrefsUserLogin?.edit()
                    userLoginEditor?.clear()
                }

            }else{
                txtName.text = "Guest"
            }



            btnChat.setOnClickListener {

                // The "service" store is cleared before either branch, including when the user is
                // sent to sign in.
                val prefs = context!!.getSharedPreferences("service", Context.MODE_PRIVATE)
                val prefsEditor = prefs.edit()
                prefsEditor.clear()
                prefsEditor.commit()

                if (txtName.text.toString() == "Guest") {

                    goToLogin()
                } else {

                    // The "chatOrder" store is cleared so the chat screen starts without a
                    // carried-over order.
                    val prefs = activity!!.getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
                    val prefsEditor = prefs.edit()
                    prefsEditor.clear()
                    prefsEditor.commit()

                    goToChat()
                    // The unread badges are hidden as soon as chat opens, without waiting for a
                    // new count.
                    txtTotalChat.visibility = View.GONE
                    txtTotalChatSmall.visibility = View.GONE
                    txtTotalChatMax.visibility = View.GONE
                }
            }

            btnPoint.setOnClickListener {
                showPoint()
            }

            btnNotif.setOnClickListener {

                val prefs = context!!.getSharedPreferences("service", Context.MODE_PRIVATE)
                val prefsEditor = prefs.edit()
                prefsEditor.clear()
                prefsEditor.commit()

                if (txtName.text.toString() == "Guest") {
                    goToLogin()
                } else {
                    // Guests (label "Guest") go to sign-in instead.
                    goToNotification()
                    // The notification badges are hidden as soon as the list opens.
                    txtTotalNotif.visibility = View.GONE
                    txtTotalNotifSmall.visibility = View.GONE
                    txtTotalNotifMax.visibility = View.GONE
                }

            }
            btnReserve.setOnClickListener {
                goToRoomAvailable()
            }

            rlStartDate.setOnClickListener{
                //open dialog calendar
                val lp: WindowManager.LayoutParams =
                    WindowManager.LayoutParams((context!!.getResources().getDisplayMetrics().widthPixels - 35.dpToPixels(context!!)), WindowManager.LayoutParams.WRAP_CONTENT)
                val dialogBuilder = AlertDialog.Builder(context!!, R.style.MyAlertDialogTheme)
                val inflater = this.layoutInflater
                val dialogView: View = inflater.inflate(R.layout.dialog_select_calendar, null)

                dialogBuilder.setView(dialogView)

                val alertDialog = dialogBuilder.create()
                // The window only exists once create() has run, so the size is applied between
                // create() and show().
                alertDialog.window!!.setAttributes(lp)
                alertDialog.show()

                // The dialog's content views can be found only after show(), which is why these
                // lookups come after it.
                val buttonOK: Button = alertDialog.findViewById(R.id.buttonOK)!!
                val buttonCancel: Button = alertDialog.findViewById(R.id.buttonCancel)!!
                val monthCalendar = alertDialog.findViewById<HorizontalCalendarView>(R.id.monthCalendarView)
                monthCalendar?.setup(firstMonth, lastMonth, firstDayOfWeek)
                monthCalendar?.scrollToMonth(currentMonth)

                // The selection lives only as long as this dialog. Each open starts with no start
                // or end, in ISO yyyy-MM-dd form once set.
                var startDate = ""
                var finishDate = ""

                // On day bind calendar
                class DayViewContainer(view: View) : ViewContainer(view) {
                    /**
                     * The binder assigns this in bind() before the view can be tapped, so the
                     * click handler can read it.
                     */
                    lateinit var day: CalendarDay // Will be set when this container is bound.
                    val tv = view.findViewById<TextView>(R.id.calendarDayText)
                    init {
                        view.setOnClickListener {
                            // A tap only counts for days owned by the month being shown that fall
                            // inside currentMonth, from its first day to its last day inclusive.
                            // The minusDays(1)/plusDays(1) pair turns isAfter/isBefore into
                            // inclusive bounds.
                            if(day.owner == DayOwner.THIS_MONTH && day.date.isAfter(currentMonth.atStartOfMonth().minusDays(1)) && day.date.isBefore(currentMonth.atEndOfMonth().plusDays(1))) {
                                // ketika dari startdate blum di set maka yg pertama kali di klik adalah startdate
                                if (startDate==""){
                                    startDate = day.date.toString()
                                    monthCalendar?.notifyDateChanged(day.date)
                                    Log.e("TAG"," 1 check ini")
                                }else if(startDate!="" && finishDate==""){
                                    //saat start date sudah di isi
                                    finishDate = day.date.toString()

                                    val startcek = LocalDate.parse(startDate)
                                    val finishcek = LocalDate.parse(finishDate)
                                    Log.e("CEK","${finishcek}")

                                    // The end date must be strictly after the start date. A
                                    // same-day or earlier tap clears the end again and keeps the
                                    // start, so the next tap is treated as another end candidate.
                                    if (finishcek.isAfter(startcek)){
                                    }else{
                                        finishDate =""
                                        val startphase =  findStartDateThisMonth(startcek,finishcek)
                                        val finishphase =  findFinishDateThisMonth(startcek)
                                        Log.e("TAG",startphase.toString()  + finishphase.toString())
                                        //Scroll calendar
                                        if( findStartDateThisMonth(startcek,finishcek) != findStartDateThisMonth(startcek,finishcek).minusDays(0)){
                                            startDate.apply {
                                                monthCalendar?.scrollToDate(YearMonth.from(LocalDate.parse(startphase.toString())))
                                            }
                                        }
                                        Log.e("TAG","end")
                                    }
                                    Log.e("TAG"," 2 check ini")
                                }else if(startDate!="" && finishDate!=""){
                                    //bulan dan date start di replace dgn klik terakhir
                                    Log.e("TAG"," 3 check ini")
                                    // Once both dates are set, a further tap replaces only the
                                    // start. The previous end stays in finishDate.
                                    startDate = day.date.toString()
                                    monthCalendar?.notifyDateChanged(day.date)
                                }
                            }
                        }
                    }
                }
                //On day bind calandar
                monthCalendar?.dayBinder = object : DayBinder<DayViewContainer> {
                    override fun create(view: View) = DayViewContainer(view)
                    override fun bind(container: DayViewContainer, day: CalendarDay) {
                        container.day = day
                        //Calendar new layout
                        val textView =  container.tv
                        textView.text = day.date.dayOfMonth.toString()
                        if(day.owner == DayOwner.THIS_MONTH && day.date.isAfter(currentMonth.atStartOfMonth().minusDays(1)) && day.date.isBefore(currentMonth.atEndOfMonth().plusDays(1))
                        ){
                            //Calendar show rowview on calendar
                            when {
                                // The start and end markers are checked before today, so a
                                // selected day keeps the selection background even when it is
                                // today.
                                day.date.toString() == startDate -> {
                                    //Presense Border start end finish
                                    container.view.setBackgroundResource(R.drawable.example_3_green_backgrounda)
                                }
                                day.date.toString() == finishDate -> {
                                    //Presense Border start end finish
                                    container.view.setBackgroundResource(R.drawable.example_3_green_backgrounda)
                                }
                                day.date.toString() == LocalDate.now().toString() -> {
                                    //Presense border today
                                    container.view.setBackgroundResource(R.drawable.example_3_green_background)
                                }
                                // These are string comparisons. They order dates correctly because
                                // LocalDate.toString() is zero-padded ISO yyyy-MM-dd, e.g.
                                // "2024-03-05" < "2024-03-10". With an empty start, every date
                                // compares greater than it.
                                day.date.toString() > startDate || day.date.toString() < finishDate -> {
                                    //Presense border start end
                                    container.view.setBackgroundResource(R.drawable.example_3_green_backgroundx)
                                }
                                else -> {
                                    textView.background = null
                                }
                            }
                        }}
                }
                //Scroll calendar
                startDate.takeIf { it != "" && finishDate != "" }?.apply {
                    //Scroll calendar
                    val startphase =  findStartDateThisMonth(LocalDate.parse(startDate),LocalDate.parse(finishDate))
                    Log.e("TAG",startphase.toString() )
                    monthCalendar?.scrollToDate(YearMonth.from(LocalDate.parse(startphase.toString())))
                    Log.e("TAG"," 6 check ini")
                }

                //Button Previous on calendar
                val exOneCalBackButton: View? = dialogView.findViewById(R.id.exOneCalBackButton)
                exOneCalBackButton?.setOnClickListener {
                    // Back stops at firstMonth, ten months before the current one, matching the
                    // range given to setup().
                    if (monthCalendar!!.findFirstVisibleMonth()!!.yearMonth == firstMonth) {
                    } else {
                        monthCalendar.smoothScrollToPreviousMonth()
                    }
                }

                //Button next on calendar
                val exOneCalNextButton: View? = dialogView.findViewById(R.id.exOneCalNextButton)
                exOneCalNextButton?.setOnClickListener {
                    // Next stops at lastMonth, ten months after the current one.
                    if (monthCalendar!!.findFirstVisibleMonth()!!.yearMonth == lastMonth) {
                    } else {
                        monthCalendar.smoothScrollToNextMonth()
                    }
                }

                buttonOK.setOnClickListener {
                    val outputStartDate = SimpleDateFormat("yyyy-MM-dd",Locale.US)
                    val outputNewFormat = SimpleDateFormat("d MMM yyyy", Locale.US)
                    // The labels and the room editor are touched only when both dates were picked.
                    // Otherwise OK just closes the dialog.
                    if (startDate !="" && finishDate!="") {
                        textViewStartDate.text = LocalDate.parse(
                            startDate, DateTimeFormatter.ofPattern("yyyy-MM-dd")
                        ).dayOfMonth.toString()
                        textViewStartDate2.text = LocalDate.parse(
                            startDate, DateTimeFormatter.ofPattern("yyyy-MM-dd")
                        ).dayOfMonth.toString()
                        textViewEndDate.text = LocalDate.parse(
                            finishDate, DateTimeFormatter.ofPattern("yyyy-MM-dd")
                        ).dayOfMonth.toString()
                        textViewEndDate2.text = LocalDate.parse(
                            finishDate, DateTimeFormatter.ofPattern("yyyy-MM-dd")
                        ).dayOfMonth.toString()

                        LocalDate.parse(
                            startDate, DateTimeFormatter.ofPattern("yyyy-MM-dd")
                        )?.toString()?.apply {
                            textViewInfoStartDate.text = outputNewFormat.format(outputStartDate.parse(this))

                        }

                        LocalDate.parse(
                            finishDate, DateTimeFormatter.ofPattern("yyyy-MM-dd")
                        )?.toString()?.apply {
                            textViewEndDateInfo.text = outputNewFormat.format(outputStartDate.parse(this))
                        }

                        //save in room preference
                        RoomsharedPreferencesEditor.putString("startDate", startDate)
                        RoomsharedPreferencesEditor.putString("endDate", finishDate)
                        RoomsharedPreferencesEditor.putString("startDateFormat", textViewInfoStartDate.text.toString())
                        RoomsharedPreferencesEditor.putString("endDateFormat", textViewEndDateInfo.text.toString())
                        RoomsharedPreferencesEditor.commit()
                        datesPicked = true
                    }
                    alertDialog.dismiss()
                }
                buttonCancel.setOnClickListener {
                    alertDialog.dismiss()
                }
            }


            rlEndDateButton.setOnClickListener{
                //open dialog calendar
                val lp: WindowManager.LayoutParams =
                    WindowManager.LayoutParams((context!!.getResources().getDisplayMetrics().widthPixels - 35.dpToPixels(context!!)), WindowManager.LayoutParams.WRAP_CONTENT)
                val dialogBuilder = AlertDialog.Builder(context!!, R.style.MyAlertDialogTheme)
                val inflater = this.layoutInflater
                val dialogView: View = inflater.inflate(R.layout.dialog_select_calendar, null)

                dialogBuilder.setView(dialogView)

                val alertDialog = dialogBuilder.create()
                // The window only exists once create() has run, so the size is applied between
                // create() and show().
                alertDialog.window!!.setAttributes(lp)
                alertDialog.show()

                // The dialog's content views can be found only after show(), which is why these
                // lookups come after it.
                val buttonOK: Button = alertDialog.findViewById(R.id.buttonOK)!!
                val buttonCancel: Button = alertDialog.findViewById(R.id.buttonCancel)!!
                val monthCalendar = alertDialog.findViewById<HorizontalCalendarView>(R.id.monthCalendarView)
                monthCalendar?.setup(firstMonth, lastMonth, firstDayOfWeek)
                monthCalendar?.scrollToMonth(currentMonth)

                // The selection lives only as long as this dialog. Each open starts with no start
                // or end, in ISO yyyy-MM-dd form once set.
                var startDate = ""
                var finishDate = ""

                // On day bind calendar
                class DayViewContainer(view: View) : ViewContainer(view) {
                    /**
                     * The binder assigns this in bind() before the view can be tapped, so the
                     * click handler can read it.
                     */
                    lateinit var day: CalendarDay // Will be set when this container is bound.
                    val tv = view.findViewById<TextView>(R.id.calendarDayText)
                    init {
                        view.setOnClickListener {
                            // A tap only counts for days owned by the month being shown that fall
                            // inside currentMonth, from its first day to its last day inclusive.
                            // The minusDays(1)/plusDays(1) pair turns isAfter/isBefore into
                            // inclusive bounds.
                            if(day.owner == DayOwner.THIS_MONTH && day.date.isAfter(currentMonth.atStartOfMonth().minusDays(1)) && day.date.isBefore(currentMonth.atEndOfMonth().plusDays(1))) {
                                // ketika dari startdate blum di set maka yg pertama kali di klik adalah startdate
                                if (startDate==""){
                                    startDate = day.date.toString()
                                    monthCalendar?.notifyDateChanged(day.date)
                                    Log.e("TAG"," 1 check ini")
                                }else if(startDate!="" && finishDate==""){
                                    //saat start date sudah di isi
                                    finishDate = day.date.toString()

                                    val startcek = LocalDate.parse(startDate)
                                    val finishcek = LocalDate.parse(finishDate)
                                    Log.e("CEK","${finishcek}")

                                    // The end date must be strictly after the start date. A
                                    // same-day or earlier tap clears the end again and keeps the
                                    // start, so the next tap is treated as another end candidate.
                                    if (finishcek.isAfter(startcek)){
                                    }else{
                                        finishDate =""
                                        val startphase =  findStartDateThisMonth(startcek,finishcek)
                                        val finishphase =  findFinishDateThisMonth(startcek)
                                        Log.e("TAG",startphase.toString()  + finishphase.toString())
                                        //Scroll calendar
                                        if( findStartDateThisMonth(startcek,finishcek) != findStartDateThisMonth(startcek,finishcek).minusDays(0)){
                                            startDate.apply {
                                                monthCalendar?.scrollToDate(YearMonth.from(LocalDate.parse(startphase.toString())))
                                            }
                                        }
                                        Log.e("TAG","end")
                                    }
                                    Log.e("TAG"," 2 check ini")
                                }else if(startDate!="" && finishDate!=""){
                                    //bulan dan date start di replace dgn klik terakhir
                                    Log.e("TAG"," 3 check ini")
                                    // Once both dates are set, a further tap replaces only the
                                    // start. The previous end stays in finishDate.
                                    startDate = day.date.toString()
                                    monthCalendar?.notifyDateChanged(day.date)
                                }
                            }
                        }
                    }
                }
                //On day bind calandar
                monthCalendar?.dayBinder = object : DayBinder<DayViewContainer> {
                    override fun create(view: View) = DayViewContainer(view)
                    override fun bind(container: DayViewContainer, day: CalendarDay) {
                        container.day = day
                        //Calendar new layout
                        val textView =  container.tv
                        textView.text = day.date.dayOfMonth.toString()
                        if(day.owner == DayOwner.THIS_MONTH && day.date.isAfter(currentMonth.atStartOfMonth().minusDays(1)) && day.date.isBefore(currentMonth.atEndOfMonth().plusDays(1))
                        ){
                            //Calendar show rowview on calendar
                            when {
                                // The start and end markers are checked before today, so a
                                // selected day keeps the selection background even when it is
                                // today.
                                day.date.toString() == startDate -> {
                                    //Presense Border start end finish
                                    container.view.setBackgroundResource(R.drawable.example_3_green_backgrounda)
                                }
                                day.date.toString() == finishDate -> {
                                    //Presense Border start end finish
                                    container.view.setBackgroundResource(R.drawable.example_3_green_backgrounda)
                                }
                                day.date.toString() == LocalDate.now().toString() -> {
                                    //Presense border today
                                    container.view.setBackgroundResource(R.drawable.example_3_green_background)
                                }
                                // These are string comparisons. They order dates correctly because
                                // LocalDate.toString() is zero-padded ISO yyyy-MM-dd, e.g.
                                // "2024-03-05" < "2024-03-10". With an empty start, every date
                                // compares greater than it.
                                day.date.toString() > startDate || day.date.toString() < finishDate -> {
                                    //Presense border start end
                                    container.view.setBackgroundResource(R.drawable.example_3_green_backgroundx)
                                }
                                else -> {
                                    textView.background = null
                                }
                            }
                        }}
                }
                //Scroll calendar
                startDate.takeIf { it != "" && finishDate != "" }?.apply {
                    //Scroll calendar
                    val startphase =  findStartDateThisMonth(LocalDate.parse(startDate),LocalDate.parse(finishDate))
                    Log.e("TAG",startphase.toString() )
                    monthCalendar?.scrollToDate(YearMonth.from(LocalDate.parse(startphase.toString())))
                    Log.e("TAG"," 6 check ini")
                }

                //Button Previous on calendar
                val exOneCalBackButton: View? = dialogView.findViewById(R.id.exOneCalBackButton)
                exOneCalBackButton?.setOnClickListener {
                    // Back stops at firstMonth, ten months before the current one, matching the
                    // range given to setup().
                    if (monthCalendar!!.findFirstVisibleMonth()!!.yearMonth == firstMonth) {
                    } else {
                        monthCalendar.smoothScrollToPreviousMonth()
                    }
                }

                //Button next on calendar
                val exOneCalNextButton: View? = dialogView.findViewById(R.id.exOneCalNextButton)
                exOneCalNextButton?.setOnClickListener {
                    // Next stops at lastMonth, ten months after the current one.
                    if (monthCalendar!!.findFirstVisibleMonth()!!.yearMonth == lastMonth) {
                    } else {
                        monthCalendar.smoothScrollToNextMonth()
                    }
                }

                buttonOK.setOnClickListener {
                    val outputStartDate = SimpleDateFormat("yyyy-MM-dd",Locale.US)
                    val outputNewFormat = SimpleDateFormat("d MMM yyyy", Locale.US)
                    // The labels and the room editor are touched only when both dates were picked.
                    // Otherwise OK just closes the dialog.
                    if (startDate !="" && finishDate!="") {
                        textViewStartDate.text = LocalDate.parse(
                            startDate, DateTimeFormatter.ofPattern("yyyy-MM-dd")
                        ).dayOfMonth.toString()
                        textViewStartDate2.text = LocalDate.parse(
                            startDate, DateTimeFormatter.ofPattern("yyyy-MM-dd")
                        ).dayOfMonth.toString()
                        textViewEndDate.text = LocalDate.parse(
                            finishDate, DateTimeFormatter.ofPattern("yyyy-MM-dd")
                        ).dayOfMonth.toString()
                        textViewEndDate2.text = LocalDate.parse(
                            finishDate, DateTimeFormatter.ofPattern("yyyy-MM-dd")
                        ).dayOfMonth.toString()
                        LocalDate.parse(
                            startDate, DateTimeFormatter.ofPattern("yyyy-MM-dd")
                        )?.toString()?.apply {
                            textViewInfoStartDate.text = outputNewFormat.format(outputStartDate.parse(this))
                        }
                        LocalDate.parse(
                            finishDate, DateTimeFormatter.ofPattern("yyyy-MM-dd")
                        )?.toString()?.apply {
                            textViewEndDateInfo.text = outputNewFormat.format(outputStartDate.parse(this))
                        }

                        //save in room preference
                        RoomsharedPreferencesEditor.putString("startDate", startDate)
                        RoomsharedPreferencesEditor.putString("endDate", finishDate)
                        RoomsharedPreferencesEditor.putString("startDateFormat", textViewInfoStartDate.text.toString())
                        RoomsharedPreferencesEditor.putString("endDateFormat", textViewEndDateInfo.text.toString())
                        RoomsharedPreferencesEditor.commit()
                        datesPicked = true
                    }
                    alertDialog.dismiss()
                }
                buttonCancel.setOnClickListener {
                    alertDialog.dismiss()
                }
            }

            val animation = AnimationUtils.loadAnimation(context, R.anim.shake_animation)
            var imageMarker = view.findViewById<ImageView>(R.id.circle_status_user)
            imageMarker.startAnimation(animation)



        }

        return view
    }



    fun loadingOn() {
        progressDialog?.setMessage("Open Calendar...")
        progressDialog?.show()
    }

    fun loadingOff() {
        progressDialog?.dismiss()
    }


    /**
     * Leaving the screen disconnects the socket and removes both user-scoped listeners. If the
     * socket was never created, the !! throws and is logged here, so onPause still reaches super.
     */
    override fun onPause() {

        val GetSharedPrefsMyLogin = activity!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val expired = GetSharedPrefsMyLogin?.getString("expired", " ")
        if (expired != " ") {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date1 = format.parse(expired.toString())

            if (System.currentTimeMillis() < date1.time) {
                val GetSharedPrefsMyProfile = activity!!.getSharedPreferences("myProfile", Context.MODE_PRIVATE)
                if (GetSharedPrefsMyProfile != null) {
                    val GetSharedPrefs = context!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                    accessToken = GetSharedPrefs.getString("accessToken", " ").toString()
                    userID = GetSharedPrefs.getString("userId", "").toString()

                    try {
                        mSocket!!.disconnect()
                        mSocket!!.off("chat.unread." + userID, onGetTotalChat)
                        mSocket!!.off("message." + userID, onNewMessage)

                    } catch (e: Exception) {
                        Log.e("TAG","ERROR : ${e}")
                    }

                }
            }
        }
        super.onPause()
    }



    /**
     * Returning to the screen refreshes the name, password status, points and notification count
     * from the stored session, and reconnects the chat socket that onPause disconnected.
     */
    override fun onResume() {
        super.onResume()

        val GetSharedPrefsMyLogin = activity!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val expired = GetSharedPrefsMyLogin?.getString("expired", " ")
        Log.e("TAG", "[BookFragment] - expired : ${expired}")
        if (expired != " ") {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date1 = format.parse(expired.toString())

            if (System.currentTimeMillis() < date1.time) {
                txtName.text = "Guest"
                val GetSharedPrefsMyProfile =
                    activity!!.getSharedPreferences("myProfile", Context.MODE_PRIVATE)
                if (GetSharedPrefsMyProfile != null) {
                    isLogin = true
                    txtName.text = GetSharedPrefsMyProfile.getString("name", "")
                    Username = GetSharedPrefsMyProfile.getString("name", "")
                    getStatusPassword()
                    val GetSharedPrefs = context!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                    accessToken = GetSharedPrefs.getString("accessToken", " ").toString()
                    userID = GetSharedPrefs.getString("userId", "").toString()
                    val myFormattedCurrentDate = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                        .withZone(ZoneOffset.UTC)
                        .format(Instant.now())
                    val roomSession = SessionResponse()
                    roomSession.userId = userID
                    roomSession.timestamp = myFormattedCurrentDate
                    val roomRequest = RoomRequest()
                    roomRequest.session = roomSession

                    getPoinMember(roomRequest, accessToken)
                    getTotalNotification(roomRequest, accessToken)

                    // onPause (or goToChat) disconnected the socket and took its listeners off:
                    // connect, listen and ask for the unread count again.
                    if (mSocket?.hasListeners("message." + userID) == false) {
                        mSocket!!.connect()
                        mSocket!!.on("chat.unread." + userID, onGetTotalChat)
                        mSocket!!.on("message." + userID, onNewMessage)
                        mSocket!!.emit("joinRoom", JSONObject().put("sender", Username).put("room", userID).put("accessToken", accessToken))
                        mSocket!!.emit("chat.unread", JSONObject().put("userId", userID).put("accessToken", accessToken))
                    }

                } else {
                    txtName.text = "Guest"
                    isLogin = false
                }
            } else {
                txtName.text = "Guest"
                // An expired session shows Guest and takes editors for the profile and login
                // stores.
                val GetSharedPrefsMP = context?.getSharedPreferences("myProfile", Context.MODE_PRIVATE)
                val prefsEditor = GetSharedPrefsMP?.edit()
                prefsEditor?.clear()

                val GetSharedPrefsUserLogin = context?.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                val prefsEditor2 = GetSharedPrefsUserLogin?.edit()
                prefsEditor2?.clear()
            }
        } else {
            txtName.text = "Guest"
        }
    }

    /**
     * Converts dp to whole pixels using the current display density, truncating. For example, 35dp
     * at density 2.75 gives 96.25, which becomes 96.
     */
    fun Int.dpToPixels(context: Context) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics).toInt()

    fun getTotalNotif(userID: String, accessToken: String) {

        val json1 = JSONObject()
        json1.put("userId", userID)
        json1.put("accessToken", accessToken)

        // Body: {"userId": ..., "accessToken": ...} sent as application/json.
        val body = json1.toString().toRequestBody("application/json".toMediaTypeOrNull())

        val response = Ref.ObjectRef<retrofit2.Response<*>>()
        // The request runs on the IO dispatcher in GlobalScope, so it is not cancelled with the
        // fragment. The fetch helper receives the fragment to update it.
        GlobalScope.launch(Dispatchers.IO) {
            fetchTotalNotification(response, accessToken, body)
        }
    }



    @SuppressLint("SetTextI18n")
    fun showPoint() {

        val mDialogView: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_point_info, null)
        val alertDialog = context?.let {
            AlertDialog.Builder(it)
                .setView(mDialogView)
                .show()
        }

        var txtYourPoint = alertDialog?.findViewById<TextView>(R.id.txtYourPoint)
        // Shows the last value fetched by getPoinMember, which is 0 until a response arrives or
        // for a guest.
        txtYourPoint?.text = "Your Point : " + pointMember
        var btnVerify = alertDialog?.findViewById<Button>(R.id.btnVerify)
        btnVerify?.setOnClickListener {

            // Logged-in users just close the dialog. Others are sent to sign-in first.
            if (isLogin) {
                alertDialog?.dismiss()
            } else {
                goToLogin()
                alertDialog?.dismiss()
            }
        }

    }

    fun goToChat() {
        // The socket is disconnected and its listeners removed before opening chat, so this
        // fragment stops receiving chat events while the chat screen is open.
        mSocket!!.disconnect()
        mSocket!!.off("chat.unread." + userID, onGetTotalChat)
        mSocket!!.off("message." + userID, onNewMessage)
        activity?.let { activity ->
            val intent = Intent(activity, ChatSocketIOActivity::class.java)
            activity.startActivity(intent)
        }


    }


    fun goToLogin() {
        activity?.let { activity ->
            val intent = Intent(activity, SignInActivity::class.java)
            activity.startActivity(intent)
        }
    }

    fun getStatusPassword(){
        val GetSharedPrefsMyProfile = context!!.getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        // "0" is sent when the profile has no stored phone number.
        val phoneNumber = GetSharedPrefsMyProfile.getString("phoneNumber", "0")
        val json1 = JSONObject()
        json1.put("emailOrTelp", phoneNumber)

        val body = json1.toString().toRequestBody("application/json".toMediaTypeOrNull())
        val response = Ref.ObjectRef<retrofit2.Response<*>>()
        GlobalScope.launch(Dispatchers.IO) {
            fetchStatusPassword(response,body)
        }
    }

    fun getPoinMember(room: RoomRequest, accessToken: String) {

        val json1 = JSONObject()
        json1.put("userId", room.session?.userId)
        json1.put("timestamp", room.session?.timestamp)

        val orderObject = JSONObject()
        // Body shape: {"session": {"userId": ..., "timestamp": ...}}. A missing session puts no
        // keys inside, because JSONObject.put with null removes the key.
        orderObject.put("session", json1)

        val body = orderObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        val response = Ref.ObjectRef<retrofit2.Response<*>>()
        GlobalScope.launch(Dispatchers.IO) {
            fetchPoinMember(response, accessToken, body)
        }
    }

    fun getTotalNotification(room: RoomRequest, accessToken: String) {

        val json1 = JSONObject()
        json1.put("userId", room.session?.userId)
        json1.put("timestamp", room.session?.timestamp)

        val orderObject = JSONObject()
        // Body shape: {"session": {"userId": ..., "timestamp": ...}}, the same as for points.
        orderObject.put("session", json1)

        val body = orderObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        val response = Ref.ObjectRef<retrofit2.Response<*>>()
        GlobalScope.launch(Dispatchers.IO) {
            fetchTotalNotification(response, accessToken, body)
        }
    }

    @SuppressLint("CommitPrefEdits")
    fun goToRoomAvailable(){
        val GetSharedPrefsRoom = activity!!.getSharedPreferences("room", Context.MODE_PRIVATE)
        val RoomsharedPreferencesEditor = GetSharedPrefsRoom.edit()

        // Calendar for start
        val cCheckIn = Calendar.getInstance()
        // This is Calendar.set(year, month, day), with a zero-based month as read from
        // Calendar.MONTH.
        cCheckIn[year, month] = day

        // Calendar for end
        val cCheckOut = Calendar.getInstance()
        // Calendar is lenient, so day + 1 rolls over the month or year end. For example, 31 Dec
        // 2024 + 1 becomes 1 Jan 2025.
        cCheckOut[year, month] = day + 1

        val dateFormatForCheck = SimpleDateFormat("yyyy-MM-dd")
        val dateFormatForDisplay = SimpleDateFormat("d MMM yyyy")

        //Start INput
        val checkInDb = dateFormatForCheck.format(cCheckIn.time)
        val newDateCheckIn = dateFormatForDisplay.format(cCheckIn.time)

        //End Input
        val checkOutDb = dateFormatForCheck.format(cCheckOut.time)
        val newDateCheckOut = dateFormatForDisplay.format(cCheckOut.time)

        // today/tomorrow, unless the date dialog saved the dates the user picked
        if (!datesPicked) {
            RoomsharedPreferencesEditor.putString("startDate", checkInDb)
            RoomsharedPreferencesEditor.putString("endDate", checkOutDb)
            RoomsharedPreferencesEditor.putString("startDateFormat", newDateCheckIn)
            RoomsharedPreferencesEditor.putString("endDateFormat", newDateCheckOut)
        }

        // The room search opens with one guest and one room.
        RoomsharedPreferencesEditor.putString("guest", "1")
        RoomsharedPreferencesEditor.putString("totalRoom", "1")
        // commit() writes synchronously, so RoomActivity sees the values as soon as it starts.
        RoomsharedPreferencesEditor.commit()

        activity?.let { activity ->
            val intent = Intent(activity, RoomActivity::class.java)
            activity.startActivity(intent)
        }
    }

    fun goToNotification(){
        activity?.let { activity ->
            val intent = Intent(activity, NotificationActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Shows a single-button warning dialog with the given message. It needs the fragment to be
     * attached, because context is asserted non-null.
     */
    fun dialogError(msg: String) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(context!!)
        alertDialog.setTitle("Warning")
        alertDialog.setIcon(R.mipmap.ic_dip)
        alertDialog.setPositiveButton("OK", DismissClickListener)

        //set message for alert dialog
        alertDialog.setMessage(msg)
        alertDialog.show()
    }

    // Socket IO
    var onGetTotalChat: Emitter.Listener = OnGetTotalChatListener(this@BookFragment)

    var onNewMessage: Emitter.Listener = OnNewMessageListener(this@BookFragment)

    // month
    val currentMonth = YearMonth.now()
    /**
     * The calendar spans 21 months: ten back, the current one, and ten ahead.
     */
    val firstMonth = currentMonth.minusMonths(10)
    val lastMonth = currentMonth.plusMonths(10)
    /**
     * The first column of the calendar follows the device locale, e.g. Monday in much of Europe
     * and Sunday in the US.
     */
    val firstDayOfWeek: DayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek
}
