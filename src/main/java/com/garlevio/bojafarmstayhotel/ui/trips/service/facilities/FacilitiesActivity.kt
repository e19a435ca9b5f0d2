/*
 * Shows a list of facilities fetched from the API and opens a detail screen for the one the user
 * taps. onCreate inflates the layout and calls init, which wires the back button and the
 * RecyclerView and then starts the request in getListFacilities. That request runs on the IO
 * dispatcher under a timeout, then switches to the main thread to read the status code. On success
 * it passes the payload to onGetDataFacilities; otherwise it shows the no-data view. Tapping an
 * item saves its id in the "facilitiesOthers" preferences before DetailFacilitiesActivity starts.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.facilities

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.model.service.OnGoingOthersResponse
import com.garlevio.bojafarmstayhotel.model.service.OtherFacilitiesResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.ListFacilitiesOthersAdapter
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.Response

class FacilitiesActivity : AppCompatActivity() {
    val api = ApiFactory.apiService
    /**
     * dataFacilities keeps the last non-empty payload, while listFacilities is the list the
     * adapter reads, cleared and refilled on each load.
     */
    private var dataFacilities: List<OnGoingOthersResponse>? = null
    private val listFacilities = ArrayList<OnGoingOthersResponse>()
    private lateinit var llFacilities: LinearLayout
    private lateinit var llNoData: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facilities)
        init()
    }

    fun init() {
        llFacilities = findViewById(R.id.llFacilities)
        llNoData = findViewById(R.id.llNoData)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            super.onBackPressed()
        }
        findViewById<RecyclerView>(R.id.rvFacilities).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvFacilities).layoutManager =
            LinearLayoutManager(this)
        getListFacilities()
    }

    fun getListFacilities() {
        // Declared outside the coroutine so the main-thread block can read it after the timeout;
        // it stays null if the call times out or throws.
        var response: Response<OtherFacilitiesResponse>? = null
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
            }

            // withTimeoutOrNull returns null on timeout instead of throwing, so a slow server ends
            // in the else branch with llNoData shown.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.loadListFacilities()
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch getListFacilities: ${e.message}")
                }
            }
            withContext(Dispatchers.Main) {
                // A missing body or status makes this the string "null", which fails the "000"
                // check and shows the no-data view.
                val code = response?.body()?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : $code")
                if (code == "000") {
                    withContext(Dispatchers.Main) {
                        response?.body()?.payload?.let { onGetDataFacilities(it) }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        llNoData.visibility = View.VISIBLE
                    }
                }
            }
        }
    }


    fun onGetDataFacilities(data: List<OnGoingOthersResponse>) {
        // An empty list hides the list container and shows the no-data view instead.
        if (data.isEmpty()) {
            llFacilities.visibility = View.GONE
            llNoData.visibility = View.VISIBLE
        } else {
            Log.e("TAG", "DATA MY REQUEST : ${data.size}")
            dataFacilities = data
            listFacilities.clear()
            dataFacilities?.let { listFacilities.addAll(it) }
            // Each call builds a new adapter over the shared listFacilities and attaches a fresh
            // click callback.
            val adapter = ListFacilitiesOthersAdapter(listFacilities)
            findViewById<RecyclerView>(R.id.rvFacilities).adapter = adapter
            adapter.setOnItemClickCallback(object :
                ListFacilitiesOthersAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: OnGoingOthersResponse?) {
                    if (dataList != null) {
                        val editor =
                            getSharedPreferences("facilitiesOthers", MODE_PRIVATE).edit()
                        editor.putString(
                            "id",
                            "${dataList.id}"
                        )
                        // commit writes synchronously, so the id is stored before
                        // goToDetailFacilities launches the next screen.
                        editor.commit()
                        goToDetailFacilities()
                    }
                }
            })
            llFacilities.visibility = View.VISIBLE
            llNoData.visibility = View.GONE
        }
    }

    fun goToDetailFacilities() {
        startActivity(Intent(this, DetailFacilitiesActivity::class.java))
    }

    /**
     * Builds a dialog with one OK button that only dismisses it; dialogError below is the same
     * apart from its title.
     */
    fun dialogSuccess(msg: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    fun dialogError(msg: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

}
