/*
 * Shows the detail screen for booking one room. It reads the stay dates, room id, counts and
 * discount code from the "room" preferences, sends them to the presenter, and fills the screen
 * from the presenter's callbacks: room info, prices, facilities, the charge summary and vouchers.
 * Guest contact details come from the stored profile or from a bottom-sheet form. The book button
 * either sends a booking request for a signed-in user or asks the presenter to register the phone
 * number for a guest. The count popups and onResume's voucher reload share guestSum, totalRoom and
 * the two discount codes, and they keep the counts in step through the "room" preferences.
 */
package com.garlevio.bojafarmstayhotel.ui.book.room.detail

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garlevio.bojafarmstayhotel.BaseActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.BookingDetailResponse
import com.garlevio.bojafarmstayhotel.model.room.BookingResponse
import com.garlevio.bojafarmstayhotel.model.room.DiscListResponse
import com.garlevio.bojafarmstayhotel.model.room.FacilityResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.SummaryOfChargesResponse
import com.garlevio.bojafarmstayhotel.signin.SignInActivity
import com.garlevio.bojafarmstayhotel.ui.adapter.ListFacilityAdapter
import com.garlevio.bojafarmstayhotel.ui.adapter.ListSummaryChargeAdapter
import com.garlevio.bojafarmstayhotel.ui.adapter.ListVoucherListAdapter
import com.garlevio.bojafarmstayhotel.ui.book.room.payment.PaymentRoomActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.text.DecimalFormat

/**
 * Acts as the View half of RoomDetailContract. The presenter pushes data in through setInitData
 * and the onGetData* methods, and moves the user on through goToRegister, goToLogin and
 * goToPayment.
 */
class RoomDetailActivity : BaseActivity(), RoomDetailContract.View {

    /**
     * Set in onCreate through attachPresenter and cleared in detachPresenter. Every call goes
     * through ?., so a call made after destroy does nothing.
     */
    private var mPresenter: RoomDetailContract.Presenter? = null
    private var dialog: AlertDialog? = null

    private lateinit var rlGuest: RelativeLayout
    private lateinit var rlRoom: RelativeLayout
    private lateinit var btnChangeGuest: ImageView
    private lateinit var btnChangeRoom: ImageView
    private lateinit var btnVoucher: RelativeLayout
    private lateinit var txtKebijakanCancel: TextView
    /**
     * Filled only by onGetDataBookingDetail and sent as the bookingDetail of the booking request.
     * It stays null until the presenter delivers it.
     */
    private var bookingDetailModel: BookingDetailResponse? = null
    private lateinit var rlEdit: RelativeLayout
    /**
     * The data* fields keep the last non-empty list from the presenter. The list* fields are the
     * backing lists given to the adapters, and they are cleared and refilled on each delivery.
     */
    private var dataFacility: MutableList<FacilityResponse>? = null
    private var dataSummary: MutableList<SummaryOfChargesResponse>? = null
    private var dataListVoucher: MutableList<DiscListResponse>? = null
    private var listFacility = ArrayList<FacilityResponse>()
    private var listSummary = ArrayList<SummaryOfChargesResponse>()
    private var listListVoucher = ArrayList<DiscListResponse>()
    /**
     * Parsed from totalPrice in setInitData and sent as the booking total. It stays 0 until the
     * first setInitData call.
     */
    private var priceBook: Int = 0
    /**
     * guestSum and totalRoom are the counts sent in every request. totalStokRoom caps the room
     * popup, and totalRoom times two caps the guest popup.
     */
    private var guestSum = 1
    private var totalRoom = 1
    private var totalStokRoom = 1
    /**
     * discCode starts from the "room" preferences (default "-"). discCode2 is the voucher code
     * read in onResume. Both go to the presenter with each load and with the booking.
     */
    private var discCode = ""
    private var discCode2 = ""

    /**
     * The presenter must be attached before init, because init calls
     * mPresenter?.loadDataRoomDetail. If the order were swapped, that first load would silently be
     * skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_detail)
        attachPresenter(RoomDetailPresenter(this))
        init()
    }

    /**
     * Binds the views, fills in the contact fields, sends the first room-detail request and wires
     * every click listener. It runs once, from onCreate.
     */
    private fun init() {
        val btnAddGuest = findViewById<ImageView>(R.id.btnAddGuest)
        val rlEditGuest = findViewById<RelativeLayout>(R.id.rlEditGuest)
        val btnBookNow = findViewById<RelativeLayout>(R.id.btnBookNow)
        val txtFullname = findViewById<TextView>(R.id.txtFullname)
        val txtPhoneNumber = findViewById<TextView>(R.id.txtPhoneNumber)
        val txtEmail = findViewById<TextView>(R.id.txtEmail)
        val txtAddress = findViewById<TextView>(R.id.txtAddress)
        val txtRoomInfo = findViewById<TextView>(2131362900)
        val btnBack = findViewById<ImageView>(R.id.btnBack)
        txtKebijakanCancel = findViewById(R.id.txtKebijakanCancel)
        val btnStayInformation = findViewById<RelativeLayout>(R.id.rlStayInformation)
        rlEdit = findViewById(R.id.rlEdit)
        btnVoucher = findViewById(R.id.btnVoucher)
        rlGuest = findViewById(R.id.rlGuest)
        rlRoom = findViewById(R.id.rlRoom)
        btnChangeGuest = findViewById(R.id.btnChangeGuest)
        btnChangeRoom = findViewById(R.id.btnChangeRoom)
        // Each list gets a vertical linear layout here. Their adapters are attached later, in the
        // matching onGetData* callback.
        findViewById<RecyclerView>(R.id.rvFacility).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvFacility).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.rvSummary).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvSummary).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.rvVoucher).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvVoucher).layoutManager = LinearLayoutManager(this)

        val sharedPrefColor = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        Log.e("TAG", "Room Detail Color - "+ sharedPrefColor.getString("colorPrimary", "#FF40C4FF"))

        // A userId of "-" (the default when nothing is stored) marks a user who is not signed in.
        // That marker is tested here and again by the book button.
        val sharedPrefUserLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = sharedPrefUserLogin.getString("accessToken", " ")
        val signId = sharedPrefUserLogin.getString("userId", "-")
        val sharedPrefProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        val fullName = sharedPrefProfile.getString("name", "")
        val email = sharedPrefProfile.getString("email", "")
        val phoneNumber = sharedPrefProfile.getString("phoneNumber", "")
        val address = sharedPrefProfile.getString("address", "")

        Log.e("TAG", "init - PhoneNumber : "+sharedPrefProfile.getString("phoneNumber", ""))
        // For a signed-in user, the profile values are shown. A stored "null" string and a missing
        // or empty value both become the text "empty", which the book button later refuses. The
        // add-guest button is hidden and the edit panel is shown.
        if (signId.toString() != "-") {

            txtFullname.text = fullName
            if (phoneNumber == "null") {
                txtPhoneNumber.text = "empty"
            } else {
                if (phoneNumber.isNullOrEmpty()) {
                    txtPhoneNumber.text = "empty"
                } else {
                    txtPhoneNumber.text = phoneNumber
                }

            }
            txtEmail.text = email
            if (address == "null") {
                txtAddress.text = "empty"
            } else {
                if (address.isNullOrEmpty()) {
                    txtAddress.text = "empty"
                } else {
                    txtAddress.text = address
                }

            }
            // Hiding btnAddGuest here decides whether rlEdit is shown by the visibility check at
            // the end of init.
            btnAddGuest.visibility = View.INVISIBLE
            rlEditGuest.visibility = View.VISIBLE

        }

        // The session timestamp is the current instant in UTC, formatted as yyyy-MM-dd HH:mm:ss.
        // The same pattern is built again in loadData, in onResume and in the book handler.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(
            ZoneOffset.UTC)
        val formattedDate = formatter.format(Instant.now())
        val sM = SessionResponse()
        sM.userId = signId
        sM.timestamp = formattedDate

        val sharedPref = getSharedPreferences("room", Context.MODE_PRIVATE)
        val startDate = sharedPref.getString("startDate", " ")
        val endDate = sharedPref.getString("endDate", " ")
        val roomId = sharedPref.getString("roomId", " ")
        discCode = sharedPref.getString("discCode", "-").toString()
        // The "guest", "totalRoom" and "stock" entries must hold integer text, or parseInt throws
        // NumberFormatException. A missing entry counts as 1.
        guestSum = Integer.parseInt(sharedPref.getString("guest", "1") as String)
        totalRoom = Integer.parseInt(sharedPref.getString("totalRoom", "1") as String)
        totalStokRoom = Integer.parseInt(sharedPref.getString("stock", "1") as String)


        val pyl = PayloadResponse()
        pyl.roomId = roomId
        pyl.startDate = startDate
        pyl.endDate = endDate
        pyl.guest = guestSum
        pyl.totalRoom = totalRoom

        val request = RoomRequest()
        request.session = sM
        request.payload = pyl

        // The first load sends only the stored discount code, with an empty second code. A voucher
        // code is added later, in onResume.
        mPresenter?.loadDataRoomDetail(request, accessToken.toString(), discCode, "")

        // The back icon and the stay-information panel both return to the previous screen.
        btnBack.setOnClickListener { super@RoomDetailActivity.onBackPressed() }

        rlGuest.setOnClickListener {
            // The popup is anchored to the change icon, found through the window's decor view, so
            // the menu opens beside it.
            val view: View = window.decorView.findViewById(R.id.btnChangeGuest)
            showPopupGuest(view)
        }

        rlRoom.setOnClickListener {
            val view: View = window.decorView.findViewById(R.id.btnChangeRoom)
            showPopupRoomNumber(view)
        }

        btnStayInformation.setOnClickListener { super@RoomDetailActivity.onBackPressed() }

        // Opens the voucher screen. When this activity comes back to the front, onResume re-reads
        // "voucherDetail" and reloads the data if a code is present.
        btnVoucher.setOnClickListener {
            val intent = Intent(this, PromoActivity::class.java)
            startActivity(intent)
        }

        // The edit sheet is prefilled with the text currently shown, including the literal "empty"
        // placeholder. Saving checks, in order: name, phone, email and address are non-empty; the
        // phone has 10 to 15 characters; the email matches the platform email pattern. The first
        // failure shows a warning and focuses that field.
        rlEdit.setOnClickListener {
            val bottomSheetDialog = BottomSheetDialog(
                this, R.style.BottomSheetDialogTheme
            )
            val bottomSheetView: View = LayoutInflater.from(applicationContext).inflate(
                R.layout.layout_bottom_add_guest,
                findViewById<LinearLayout>(R.id.bottomSheetAddGuest)
            )
            bottomSheetView.findViewById<TextView>(R.id.txtTitle).text = "EDIT GUEST INFORMATION"
            bottomSheetView.findViewById<EditText>(R.id.txtInputFullname)
                .setText(txtFullname.text.toString())
            bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber)
                .setText(txtPhoneNumber.text.toString())
            bottomSheetView.findViewById<EditText>(R.id.txtInputEmail)
                .setText(txtEmail.text.toString())
            bottomSheetView.findViewById<EditText>(R.id.txtInputAddress)
                .setText(txtAddress.text.toString())
            bottomSheetView.findViewById<Button>(R.id.btnSavePhoneNumber).setOnClickListener {
                if (bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).text.toString().isEmpty()) {
                    dialogError("Fullname is Empty")
                    bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).requestFocus()
                } else if (bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.toString().isEmpty()) {
                    dialogError("Phone Number is Empty")
                    bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                } else if (bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text.toString().isEmpty()) {
                    dialogError("Email is Empty")
                    bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).requestFocus()
                } else if (bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text.toString().isEmpty()) {
                    dialogError("Address is Empty")
                    bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).requestFocus()
                } else if (bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length < 10) {
                    dialogError("Phone Number is invalid")
                    bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                } else if (bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length > 15) {
                    dialogError("Phone Number is invalid")
                    bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                } else if (!Patterns.EMAIL_ADDRESS.matcher(bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text).matches()) {
                    dialogError("Email is invalid")
                    bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).requestFocus()
                } else {
                    // The values are copied onto the screen, and the sheet is dismissed only on
                    // this success path. A failed check leaves the sheet open with its input
                    // intact.
                    txtFullname.text = bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).text
                    txtPhoneNumber.text = bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text
                    txtEmail.text = bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text
                    txtAddress.text = bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text
                    btnAddGuest.visibility = View.INVISIBLE
                    rlEditGuest.visibility = View.VISIBLE
                    rlEdit.visibility = View.VISIBLE
                    bottomSheetDialog.dismiss()
                }
            }
            bottomSheetDialog.setContentView(bottomSheetView)
            bottomSheetDialog.show()
        }

        // Before acting, the handler empties the "modelBiodata" and "authLoginBooking"
        // preferences. This way only values written by goToRegister or goToLogin during this
        // attempt remain there.
        btnBookNow.setOnClickListener { view ->

            val editorProfile = getSharedPreferences("modelBiodata", MODE_PRIVATE).edit()
            editorProfile.clear()
            editorProfile.commit()

            val editorAuthLogin = getSharedPreferences("authLoginBooking", MODE_PRIVATE).edit()
            editorAuthLogin.clear()
            editorAuthLogin.commit()

            // The login state is read again at click time, so a sign-in that finished after init
            // is seen here.
            val sharedPrefUserLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            val accessToken = sharedPrefUserLogin.getString("accessToken", " ")
            val signId = sharedPrefUserLogin.getString("userId", "-")

            val phoneNumber = txtPhoneNumber.text.toString()

            // rlEditGuest is still INVISIBLE only when no contact details exist yet, either from
            // the profile or from a form.
            if (rlEditGuest.visibility == View.INVISIBLE){
                dialogError("Please Add Guest Information")
            }else {
                // Guest path: the shown phone must have 10 to 12 characters. For example, 13
                // characters gives the invalid-number warning. On success the presenter registers
                // the number, and it can then call goToRegister or goToLogin.
                if (signId == "-"){

                    if (txtPhoneNumber.text.toString().isNotEmpty()){
                        if (txtPhoneNumber.text.length > 9) {
                            if (txtPhoneNumber.text.length > 12) {
                                dialogError("Invalid Phone Number, please check again")
                            }else {
                                mPresenter?.doRegisterPhoneNumber(txtFullname.text.toString(), txtPhoneNumber.text.toString(), txtEmail.text.toString(), txtAddress.text.toString())
                            }
                        } else {
                            dialogError("Invalid Phone Number, please check again")
                        }
                    } else {
                        Snackbar.make(view, "Phone Number is empty", Snackbar.LENGTH_SHORT).show()
                    }

                }else {

                    // Signed-in path: the "empty" placeholders set in init block booking until the
                    // user edits the contact details.
                    if (txtPhoneNumber.text.toString() == "empty"){
                        Snackbar.make(view, "Phone Number is empty", Snackbar.LENGTH_SHORT).show()
                    } else if (txtAddress.text.toString() == "empty"){
                        Snackbar.make(view, "Address is empty", Snackbar.LENGTH_SHORT).show()
                    }else {
                        if (phoneNumber.isNotEmpty()) {

                            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(
                                ZoneOffset.UTC)
                            val formattedDate = formatter.format(Instant.now())
                            val sM = SessionResponse()
                            sM.userId = signId
                            sM.timestamp = formattedDate

                            // The booking request carries the shown contact details, the current
                            // counts and priceBook. The check-in and check-out dates are the
                            // startDate and endDate that init read from preferences.
                            val bookingReq = BookingResponse()
                            bookingReq.orderName = txtFullname.text.toString()
                            bookingReq.orderEmail = txtEmail.text.toString()
                            bookingReq.orderAddress = txtAddress.text.toString()
                            bookingReq.orderTelp = txtPhoneNumber.text.toString()
                            bookingReq.qtyPerson = guestSum
                            bookingReq.qtyRoom = totalRoom.toString()
                            bookingReq.checkinDate = startDate
                            bookingReq.checkoutDate = endDate
                            bookingReq.total = priceBook

                            val pyl = PayloadResponse()
                            pyl.booking = bookingReq
                            pyl.bookingDetail = bookingDetailModel

                            val request = RoomRequest()
                            request.session = sM
                            request.payload = pyl

                            // Both discount codes are sent. onResume may already have moved the
                            // voucher code into discCode and cleared discCode2.
                            mPresenter?.bookingData(request, accessToken.toString(), discCode, discCode2)

                        } else {
                            Snackbar.make(view, "Phone Number is empty", Snackbar.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }

        // Opens the same sheet as the edit panel, but with blank fields and a phone limit of 14
        // characters instead of 15. Saving shows the edit panel.
        btnAddGuest.setOnClickListener {

            val bottomSheetDialog = BottomSheetDialog(
                this, R.style.BottomSheetDialogTheme
            )
            val bottomSheetView: View = LayoutInflater.from(applicationContext).inflate(
                R.layout.layout_bottom_add_guest,
                findViewById<LinearLayout>(R.id.bottomSheetAddGuest)
            )
            bottomSheetView.findViewById<Button>(R.id.btnSavePhoneNumber).setOnClickListener {
                if (bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).text.toString().isEmpty()) {
                    dialogError("Fullname is Empty")
                    bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).requestFocus()
                } else if (bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.toString().isEmpty()) {
                    dialogError("Phone Number is Empty")
                    bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                } else if (bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text.toString().isEmpty()) {
                    dialogError("Email is Empty")
                    bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).requestFocus()
                } else if (bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text.toString().isEmpty()) {
                    dialogError("Address is Empty")
                    bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).requestFocus()
                } else if (bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length < 10) {
                    dialogError("Phone Number is invalid")
                    bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                } else if (bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length > 14) {
                    dialogError("Phone Number is invalid")
                    bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                } else if (!Patterns.EMAIL_ADDRESS.matcher(bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text).matches()) {
                    dialogError("Email is invalid")
                    bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).requestFocus()
                } else {
                    txtFullname.text = bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).text
                    txtPhoneNumber.text = bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text
                    txtEmail.text = bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text
                    txtAddress.text = bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text
                    btnAddGuest.visibility = View.INVISIBLE
                    rlEditGuest.visibility = View.VISIBLE
                    rlEdit.visibility = View.VISIBLE
                    bottomSheetDialog.dismiss()
                }
            }
            bottomSheetDialog.setContentView(bottomSheetView)
            bottomSheetDialog.show()
        }

        // The edit panel is shown only once contact details exist, meaning the add-guest button
        // has been hidden.
        if (btnAddGuest.visibility == View.VISIBLE) {
            rlEdit.visibility = View.INVISIBLE
        } else {
            rlEdit.visibility = View.VISIBLE
        }

    }

    /**
     * Offers 1 to totalRoom times two guests; for example, 3 rooms gives "1 Guest" through "6
     * Guest". Item id i means i+1 guests. Unlike the room popup, it does not reload data.
     */
    fun showPopupGuest(v: View) {
        val popup = PopupMenu(this, v)
        for (i in 0 until (totalRoom*2)) {
            popup.menu.add(0, i, i, "${i + 1} Guest")
        }

        popup.setOnMenuItemClickListener { item ->
            findViewById<TextView>(R.id.txtTotalGuest).text = "${item.itemId + 1} Guest"
            guestSum = item.itemId + 1
            // committed so that onResume, which re-reads "guest", does not revert the choice
            getSharedPreferences("room", Context.MODE_PRIVATE).edit().putString("guest", guestSum.toString()).commit()

            // The click is reported as not consumed.
            false
        }
        popup.show()
    }

    /**
     * Offers 1 to totalStokRoom rooms; for example, a stock of 4 gives "1 Room" through "4 Room".
     * Item id i means i+1 rooms.
     */
    fun showPopupRoomNumber(v: View) {
        val popup = PopupMenu(this, v)
        for (i in 0 until (totalStokRoom)) {
            popup.menu.add(0, i, i, "${i + 1} Room")
        }

        popup.setOnMenuItemClickListener { item ->
            findViewById<TextView>(R.id.txtTotalRoom).text = "${item.itemId + 1} Room"
            totalRoom = item.itemId + 1
            // Picking a room count resets the guest count to match it, for example 2 rooms gives 2
            // guests.
            guestSum = item.itemId + 1
            findViewById<TextView>(R.id.txtTotalGuest).text = "${item.itemId + 1} Guest"

            val sharedPref = getSharedPreferences("room", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPref.edit()
            // totalRoom and guest are committed so that onResume, which re-reads them, does not
            // revert the choice.
            editor.putString("totalRoom", totalRoom.toString())
            editor.putString("guest", guestSum.toString())
            editor.commit()

            // Prices depend on the counts, so the room detail is requested again with the new
            // counts.
            loadData()

            false
        }
        popup.show()
    }

    /**
     * Sends the same request as init, but it takes the guest and room counts from the in-memory
     * fields instead of preferences. It sends the current discCode with an empty second code.
     */
    fun loadData(){

        val sharedPrefUserLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = sharedPrefUserLogin.getString("accessToken", " ")
        val signId = sharedPrefUserLogin.getString("userId", "-")

        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(
            ZoneOffset.UTC)
        val formattedDate = formatter.format(Instant.now())
        val sM = SessionResponse()
        sM.userId = signId
        sM.timestamp = formattedDate

        val sharedPref = getSharedPreferences("room", Context.MODE_PRIVATE)
        val startDate = sharedPref.getString("startDate", " ")
        val endDate = sharedPref.getString("endDate", " ")
        val roomId = sharedPref.getString("roomId", " ")

        val pyl = PayloadResponse()
        pyl.roomId = roomId
        pyl.startDate = startDate
        pyl.endDate = endDate
        pyl.guest = guestSum
        pyl.totalRoom = totalRoom

        val request = RoomRequest()
        request.session = sM
        request.payload = pyl

        mPresenter?.loadDataRoomDetail(request, accessToken.toString(), discCode, "")

    }

    /**
     * Stores the shown contact details with isBooking set to "yes" and commits them synchronously
     * before opening the OTP screen. The next screen can read them at once.
     */
    override fun goToRegister() {
        val editorProfile = getSharedPreferences("modelBiodata", MODE_PRIVATE).edit()
        editorProfile.putString("isBooking", "yes")
        editorProfile.putString("fullname", findViewById<TextView>(R.id.txtFullname).text.toString())
        editorProfile.putString("phoneNumber", findViewById<TextView>(R.id.txtPhoneNumber).text.toString())
        editorProfile.putString("email", findViewById<TextView>(R.id.txtEmail).text.toString())
        editorProfile.putString("address", findViewById<TextView>(R.id.txtAddress).text.toString())
        editorProfile.commit()

        val intent = Intent(this, VerifyOTPActivity::class.java)
        startActivity(intent)
    }

    /**
     * Like goToRegister, but it stores only the phone number, in "authLoginBooking", before
     * opening sign-in.
     */
    override fun goToLogin() {
        val editorProfile = getSharedPreferences("authLoginBooking", MODE_PRIVATE).edit()
        editorProfile.putString("isBooking", "yes")
        editorProfile.putString("phoneNumber", findViewById<TextView>(R.id.txtPhoneNumber).text.toString())
        editorProfile.commit()

        val intent = Intent(this, SignInActivity::class.java)
        startActivity(intent)
    }

    /**
     * Saves the totals and the discount type for later steps, then fills the screen. An empty
     * canBeCombine is stored as "-", and onResume compares against that value.
     */
    override fun setInitData(
        roomName: String, totalMalam: String, totalDisc: String, totalPrice: String, totalSoc: String,
        roomInformation: String, guest: String, room: String, roomPrice: String, image: String, kebijakanCancel: String,
        canBeCombine: String, discountType: String
    ) {
        val sharedPref = applicationContext.getSharedPreferences("room", Context.MODE_PRIVATE)
        val editorPayment: SharedPreferences.Editor = sharedPref.edit()
        editorPayment.putString("totalPriceSoc", totalSoc)
        editorPayment.putString("totalSocAfterDisc", totalPrice)
        editorPayment.putString("totalMalam", totalMalam)
        editorPayment.putString("discountTypeAwal", discountType)
        if (canBeCombine.isEmpty()) {
            editorPayment.putString("canBeCombine", "-")
        }else {
            editorPayment.putString("canBeCombine", canBeCombine)
        }
        editorPayment.commit()

        // roomName has the form "<room name> - <bed type>"
        findViewById<TextView>(R.id.txtNameRoom).text = roomName
        // Splits at the first hyphen, assuming one space on each side. For example, "Deluxe -
        // King" has the hyphen at 7, so the name is substring(0, 6), "Deluxe", and the bed is
        // substring(9, 13), "King".
        val posAkhir = roomName.length
        val posisi = roomName.indexOf("-")
        findViewById<TextView>(R.id.txtRoomBed).text = roomName.substring(posisi+2, posAkhir)
        findViewById<TextView>(R.id.txtNameRoom).text = roomName.substring(0, posisi-1)

        // The flags overload of Html.fromHtml exists from API 24. Older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtKebijakanCancel.text = Html.fromHtml(kebijakanCancel, Html.FROM_HTML_MODE_COMPACT)
        } else {
            txtKebijakanCancel.text = Html.fromHtml(kebijakanCancel)
        }

        // The formatted amount always ends in two decimals, and the last two characters are
        // dropped. For example, "150000" becomes "150,000.00", then "150,000.", which is shown as
        // "Rp. 150,000.-".
        val formatterRp = setCurrencyFormat(roomPrice)
        findViewById<TextView>(R.id.txtPriceRoom).text = "Rp. ${formatterRp.substring(0, formatterRp.length-2)}-"

        val formatterTotal = setCurrencyFormat(totalPrice)
        findViewById<TextView>(R.id.txtTotalPriceRoom).text = "Rp. ${formatterTotal.substring(0, formatterTotal.length-2)}-"

        Glide.with(applicationContext).load(image).fitCenter().into(findViewById<ImageView>(R.id.roomImage))

        findViewById<TextView>(R.id.textBookPrice).text = "Rp. ${formatterTotal.substring(0, formatterTotal.length-2)}-"

        findViewById<TextView>(R.id.txtStayInformation).text = roomInformation

        findViewById<TextView>(R.id.txtTotalGuest).text = guest
        findViewById<TextView>(R.id.txtTotalRoom).text = "$room Room"

        // totalPrice must be integer text. A value such as "150000.5" would make parseInt throw,
        // even though setCurrencyFormat accepted it.
        priceBook = Integer.parseInt(totalPrice)


    }

    fun setCurrencyFormat(amount: String): String {
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }

    /**
     * Holds the detail that the book button sends. It is replaced on every reload.
     */
    override fun onGetDataBookingDetail(data: BookingDetailResponse) {
        bookingDetailModel = data
    }

    /**
     * Only a non-empty list replaces the adapter. An empty list leaves the previously shown
     * vouchers in place.
     */
    override fun onGetDataVoucher(data: MutableList<DiscListResponse>) {
        if (data.isNotEmpty()) {
            dataListVoucher = data
            listListVoucher.clear()
            listListVoucher.addAll(data)
            // A new adapter is created on each delivery. Its item click does nothing.
            val adapter = ListVoucherListAdapter(listListVoucher)
            findViewById<RecyclerView>(R.id.rvVoucher).adapter = adapter

            adapter.setOnItemClickCallback(object : ListVoucherListAdapter.OnItemClickCallback {
                override fun onItemClicked(data: DiscListResponse) {
                }
            })

        }
    }

    /**
     * Same rule as the vouchers: an empty summary keeps the rows already shown.
     */
    override fun onGetDataSummary(data: MutableList<SummaryOfChargesResponse>) {
        if (data.isNotEmpty()) {
            dataSummary = data
            listSummary.clear()
            listSummary.addAll(data)
            val adapter = ListSummaryChargeAdapter(listSummary)
            findViewById<RecyclerView>(R.id.rvSummary).adapter = adapter

            adapter.setOnItemClickCallback(object : ListSummaryChargeAdapter.OnItemClickCallback {
                override fun onItemClicked(data: SummaryOfChargesResponse) {
                }
            })
        }
    }

    /**
     * Same rule again: an empty facility list keeps the previous rows.
     */
    override fun onGetDataFacility(data: MutableList<FacilityResponse>) {
        if (data.isNotEmpty()) {
            dataFacility = data
            listFacility.clear()
            listFacility.addAll(data)
            val adapter = ListFacilityAdapter(listFacility)
            findViewById<RecyclerView>(R.id.rvFacility).adapter = adapter

            adapter.setOnItemClickCallback(object : ListFacilityAdapter.OnItemClickCallback {
                override fun onItemClicked(data: FacilityResponse) {
                }
            })
        }
    }

    /**
     * Shows a modal warning whose only button closes it. All validation messages in this screen
     * come through here.
     */
    override fun dialogError(msg: String) {
        val alert = AlertDialog.Builder(this)
        alert.setTitle("Warning")
        alert.setIcon(R.mipmap.ic_dip)
        alert.setPositiveButton("OK"){ dialog, which ->
            dialog.dismiss()
        }
        alert.setMessage(msg)
        alert.show()
    }

    /**
     * Shows a short snackbar anchored to the layout with id swipeRefreshLogin. Its "TUTUP" action
     * only dismisses it.
     */
    override fun onError(msg: String) {
        Snackbar.make(findViewById<RelativeLayout>(R.id.swipeRefreshLogin), msg, Snackbar.LENGTH_SHORT)
            .setAction("TUTUP", {})
            .show()
    }

    /**
     * The same dialog as dialogError, but titled "Success".
     */
    override fun dialogSukses(msg: String) {
        val alert = AlertDialog.Builder(this)
        alert.setTitle("Success")
        alert.setIcon(R.mipmap.ic_dip)
        alert.setPositiveButton("OK"){ dialog, which ->
            dialog.dismiss()
        }
        alert.setMessage(msg)
        alert.show()
    }

    override fun attachPresenter(presenter: RoomDetailContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Dismisses the dialog if one is set, lets the presenter clean up, then drops the reference.
     * Any later presenter call from this activity becomes a no-op.
     */
    override fun detachPresenter() {
        if (null != dialog)
            dialog!!.dismiss()
        mPresenter?.onDestroy()
        mPresenter = null
    }

    /**
     * Detaches the presenter before the platform teardown.
     */
    override fun onDestroy() {
        detachPresenter()
        super.onDestroy()
    }

    override fun hideProgress() {
    }

    override fun showProgress() {

    }

    /**
     * Commits the payment URL to the "room" preferences before opening the payment screen, which
     * runs after this write.
     */
    override fun goToPayment(url: String) {
        val sharedPref = applicationContext.getSharedPreferences("room", Context.MODE_PRIVATE)
        val editorPayment: SharedPreferences.Editor = sharedPref.edit()
        editorPayment.putString("urlPayment", url)
        editorPayment.commit()

        val intent = Intent(this, PaymentRoomActivity::class.java)
        startActivity(intent)
    }

    /**
     * Reloads only when "voucherDetail" holds a discount code. onResume also runs right after
     * onCreate, so a code left there causes a second load on first open.
     */
    override fun onResume() {
        val sharedPrefVoucher = getSharedPreferences("voucherDetail", MODE_PRIVATE)
        discCode2 = sharedPrefVoucher.getString("discCode", "").toString()
        val discountTypeIn = sharedPrefVoucher.getString("discountType", "")
        val canBeCombineVoucher = sharedPrefVoucher.getString("canBeCombineVoucher", "")

        if (discCode2.isNotEmpty()) {
            val sharedPrefUserLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            val accessToken = sharedPrefUserLogin.getString("accessToken", " ")
            val signId = sharedPrefUserLogin.getString("userId", "-")

            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(
                ZoneOffset.UTC)
            val formattedDate = formatter.format(Instant.now())
            val sM = SessionResponse()
            sM.userId = signId
            sM.timestamp = formattedDate

            val sharedPref = getSharedPreferences("room", Context.MODE_PRIVATE)
            val startDate = sharedPref.getString("startDate", " ")
            val endDate = sharedPref.getString("endDate", " ")
            val roomId = sharedPref.getString("roomId", " ")
            val canBeCombine = sharedPref.getString("canBeCombine", "-")
            val discountType = sharedPref.getString("discountTypeAwal", "-")
            // These counts are re-read from preferences, so a guest or room count picked in the
            // popups and committed there survives this reload.
            guestSum = Integer.parseInt(sharedPref.getString("guest", "1") as String)
            totalRoom = Integer.parseInt(sharedPref.getString("totalRoom", "1") as String)

            val pyl = PayloadResponse()
            pyl.roomId = roomId
            pyl.startDate = startDate
            pyl.endDate = endDate
            pyl.guest = guestSum
            pyl.totalRoom = totalRoom

            val request = RoomRequest()
            request.session = sM
            request.payload = pyl

            // A voucher that can't be combined with the current discount replaces it
            if (canBeCombine == "-") {
                // If the voucher's combinable type equals the stored discount type, or the
                // voucher's type equals the stored canBeCombine, both codes are sent together.
                // Otherwise the voucher is sent alone with "-" as the second code, it becomes
                // discCode, and discCode2 is cleared, so the booking carries only the voucher.
                if (canBeCombineVoucher == discountType || discountTypeIn == canBeCombine) {
                    mPresenter?.loadDataRoomDetail(request, accessToken.toString(), discCode, discCode2)
                }else {
                    mPresenter?.loadDataRoomDetail(request, accessToken.toString(), discCode2, "-")
                    discCode = discCode2
                    discCode2 = ""
                }
            }else {
                if (canBeCombineVoucher == discountType || discountTypeIn == canBeCombine) {
                    mPresenter?.loadDataRoomDetail(request, accessToken.toString(), discCode, discCode2)
                }else {
                    mPresenter?.loadDataRoomDetail(request, accessToken.toString(), discCode2, "-")
                    discCode = discCode2
                    discCode2 = ""
                }
            }

        }

        // The platform's onResume runs after any reload request has been sent.
        super.onResume()
    }
}
