/*
 * Shows the guest's available Wi-Fi entries in a list, fetched through a presenter in MVP style.
 * On creation the activity attaches a WifiPresenter, sets up the RecyclerView and at once requests
 * data with a session built from the saved login values. The presenter answers through
 * onGetDataWifi or dialogError. The presenter is held only between attachPresenter and
 * detachPresenter, so a request made outside that window does nothing.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.wifi

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.BaseActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.PayloadWifiResponse
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.ui.adapter.ListWifiAdapter
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class WifiActivity : BaseActivity(), WifiContract.View {
    private var mPresenter: WifiContract.Presenter? = null
    private var progressDialog: ProgressDialog? = null
    private var dialog: AlertDialog? = null
    private val listWifi = ArrayList<PayloadWifiResponse>()
    private var dataWifi: List<PayloadWifiResponse>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi)
        // Must run before init(), because init() calls loadWifi(), which skips the request without
        // notice while mPresenter is null.
        attachPresenter(WifiPresenter(this))
        init()
    }
    override fun onDestroy() {
        // Releases the presenter before the activity is torn down; afterwards mPresenter is null
        // and loadWifi() no longer reaches it.
        detachPresenter()
        super.onDestroy()
    }

    private fun init(){
        progressDialog = ProgressDialog(this)
        val btnBack : ImageView = findViewById(R.id.btnBack)
        val rvWifi : RecyclerView = findViewById(R.id.rvWifi)
        rvWifi.setHasFixedSize(true)
        rvWifi.layoutManager = LinearLayoutManager(this)

        btnBack.setOnClickListener { super.onBackPressed() }

        loadWifi()
    }

    fun loadWifi() {
        val sharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        // Missing keys fall back to a single space rather than null, so the request is still sent,
        // carrying that value.
        val accessToken: String? = sharedPreferences.getString("accessToken", " ")
        val userId: String? = sharedPreferences.getString("userId", " ")
        // Session timestamp is sent in UTC
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        // The zone set on the formatter is what lets an Instant be formatted with year and hour
        // fields; the result has second precision and a 24-hour clock.
        val timestamp = Instant.now()
        val utcTime = formatter.format(timestamp)
        val session = SessionResponse()
        session.userId = userId
        session.timestamp = utcTime
        val request = RoomRequest()
        request.session = session
        mPresenter?.loadWifi(request, accessToken.toString())
    }

    override fun onGetDataWifi(data: List<PayloadWifiResponse>) {
        // An empty result only shows a warning and keeps whatever list is already displayed.
        if(data.isEmpty()){
            dialogError("There is no wifi available")
        } else {
            dataWifi = data
            // Cleared first so a repeated callback replaces the list instead of appending to it.
            listWifi.clear()
            if (dataWifi!= null){
                listWifi.addAll(dataWifi!!)
            }
            val adapterListWifiAdapter = ListWifiAdapter(listWifi)
            val rvWifi: RecyclerView = findViewById(R.id.rvWifi)
            rvWifi.adapter = adapterListWifiAdapter
            adapterListWifiAdapter.setOnItemClickCallback(object : ListWifiAdapter.OnItemClickCallback{
                override fun onItemClicked(data: PayloadWifiResponse) {

                }
            })
        }
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun dialogError(msg: String) {
        val setDialogError = AlertDialog.Builder(this)
        setDialogError.setTitle("Warning")
        setDialogError.setIcon(R.mipmap.ic_dip)
        setDialogError.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }
        setDialogError.setMessage(msg)
        setDialogError.show()
    }
    fun loadingOn() {
        progressDialog?.setMessage("Load Room Available...")
        progressDialog?.show()
    }
    fun loadingOff(){
        progressDialog?.dismiss()
    }
    override fun attachPresenter(presenter: WifiContract.Presenter) {
        mPresenter = presenter
    }
    override fun detachPresenter() {
        // Closes any alert held in dialog, then lets the presenter release its own resources
        // before the reference is dropped.
        dialog?.dismiss()
        mPresenter?.onDestroy()
        mPresenter = null
    }
}
