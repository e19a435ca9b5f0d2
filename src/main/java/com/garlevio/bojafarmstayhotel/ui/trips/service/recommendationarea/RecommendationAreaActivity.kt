/*
 * Loads one recommendation-area response and fills three lists from it: a vertical general list, a
 * horizontal trending list and a vertical most-visited list. onCreate inflates the layout and
 * calls init, which binds the section views, sets each RecyclerView's layout manager and then
 * starts getListRecommendationArea, so the views exist before any handler touches them. The
 * response drives three handlers, and each one copies its list into a backing ArrayList, attaches
 * a new adapter and switches its section's visibility along with the shared llNoData view. Two
 * dialog helpers build a titled alert whose OK button only dismisses it.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.recommendationarea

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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.service.AreaResponse
import com.garlevio.bojafarmstayhotel.model.service.OtherRecommendationAreaResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.ListAreaAdapter
import com.garlevio.bojafarmstayhotel.ui.adapter.ListAreaTrendingAdapter
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.Response

class RecommendationAreaActivity : AppCompatActivity() {
    /**
     * Holds the last list each handler received; stays null until that handler gets a non-empty
     * list.
     */
    private var dataArea: List<AreaResponse>? = null
    private var dataAreaTrending: List<AreaResponse>? = null
    private var dataAreaMostVisited: List<AreaResponse>? = null
    private lateinit var llNoData: LinearLayout
    /**
     * These are the lists the adapters read; each handler clears and refills its own list before
     * it builds a new adapter.
     */
    private val listArea = ArrayList<AreaResponse>()
    private val listAreaTrending = ArrayList<AreaResponse>()
    private val listAreaMostVisited = ArrayList<AreaResponse>()
    /**
     * Created once, when the activity object is constructed, and used by
     * getListRecommendationArea.
     */
    val api: ApiService = ApiFactory.getApiService()

    //Trending
    private lateinit var llTrending: LinearLayout
    private lateinit var clMostVisited: ConstraintLayout
    private lateinit var clMostVisited2: ConstraintLayout

    /**
     * Section wrappers that are hidden when their list comes back empty and shown again when it
     * has items.
     */
    private lateinit var rlMostVisited: RelativeLayout
    private lateinit var rlTrending: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommendation_area)

        init()
    }

    /**
     * Must run after setContentView, because the handlers later read these lateinit views; the
     * request starts last, so no handler can see an unbound view.
     */
    fun init() {
        val btnBack = findViewById<ImageView>(R.id.btnBack)

        llTrending = findViewById(R.id.llTrending)
        clMostVisited = findViewById(R.id.clMostVisited)
        clMostVisited2 = findViewById(R.id.clMostVisited2)
        rlMostVisited = findViewById(R.id.rlMostVisited)
        rlTrending = findViewById(R.id.rlTrending)

        llNoData = findViewById(R.id.llNoData)

        btnBack.setOnClickListener {
            // Calls the base class back handling directly, which closes this activity like the
            // system back action.
            super.onBackPressed()
        }

        //General Recommendation
        findViewById<RecyclerView>(R.id.rvGeneralRecommendation).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvGeneralRecommendation).layoutManager =
            LinearLayoutManager(this)

        // The trending list scrolls sideways, while the general and most-visited lists scroll
        // vertically.
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        findViewById<RecyclerView>(R.id.rvTrendingRecommendation).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvTrendingRecommendation).layoutManager =
            linearLayoutManager

        val linearLayoutMostVisited = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        findViewById<RecyclerView>(R.id.rvMostVisitedRecommendation).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvMostVisitedRecommendation).layoutManager =
            linearLayoutMostVisited

        getListRecommendationArea()
    }

    fun getListRecommendationArea() {
        // Shared between the IO and Main blocks. It stays null if the call throws or times out,
        // and the Main block then treats that as a failure.
        var response: Response<OtherRecommendationAreaResponse>? = null
        // The request runs on the IO dispatcher and every view change runs on Main. lifecycleScope
        // ties it to this activity, so the Main block never runs after the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {

            withContext(Dispatchers.Main) {
            }

            // Request gives up after 50 seconds, leaving response null
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.loadListRecommendationArea()
                } catch (e: java.lang.Exception) {
                    // The exception is only logged, so control falls through to the status check
                    // with response still null.
                    Log.d(ContentValues.TAG, "catch getListRecommendationArea: " + e.message)
                }
            }

            withContext(Dispatchers.Main) {
                // A null anywhere along the chain gives the string "null". For example, a timeout
                // yields statusCode "null", which fails the "000" check and shows llNoData.
                val statusCode = response?.body()?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : " + statusCode)
                // Only status "000" counts as success; any other value shows the no-data view and
                // leaves the three sections as the layout set them.
                if (statusCode == "000") {
                    withContext(Dispatchers.Main) {
                        // The order matters, since each handler sets llNoData. The general list
                        // runs last, so its empty or non-empty state decides llNoData's final
                        // visibility. Each handler shows or hides only its own containers.
                        response?.body()?.payload?.mostVisited?.let { onGetDataMostVisited(it) }
                        response?.body()?.payload?.trending?.let { onGetDataTrending(it) }
                        // A null umum list skips onGetDataGeneral entirely, so llNoData then keeps
                        // whatever the trending handler last set.
                        response?.body()?.payload?.umum?.let { onGetDataGeneral(it) }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        llNoData.visibility = View.VISIBLE
                    }
                }
            }

        }

    }

    /**
     * An empty general list hides its RecyclerView and shows the no-data view. Otherwise it shows
     * the list and hides llNoData. Item clicks are ignored for now.
     */
    fun onGetDataGeneral(data : List<AreaResponse>){
        if (data.isEmpty()) {
            findViewById<RecyclerView>(R.id.rvGeneralRecommendation).visibility = View.GONE
            llNoData.visibility = View.VISIBLE
        } else {
            Log.e("TAG", "DATA MY REQUEST : " + data.size)
            dataArea = data
            listArea.clear()
            dataArea?.let { listArea.addAll(it) }
            // Each call builds a new adapter instead of notifying the old one, so a repeated call
            // replaces the whole list on screen.
            val listAreaAdapter = ListAreaAdapter(listArea)
            findViewById<RecyclerView>(R.id.rvGeneralRecommendation).adapter = listAreaAdapter
            listAreaAdapter.setOnItemClickCallback(object :
                ListAreaAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: AreaResponse?) {
                }

            })
            findViewById<RecyclerView>(R.id.rvGeneralRecommendation).visibility = View.VISIBLE
            llNoData.visibility = View.GONE
        }

    }
    /**
     * Opens DetailRecommendationAreaActivity with no extras, so the detail screen gets no area
     * from this activity.
     */
    fun goToDetailArea(){
        val intent = Intent(this, DetailRecommendationAreaActivity::class.java)
        startActivity(intent)
    }
    /**
     * An empty trending list hides the trending containers and shows the no-data view.
     */
    fun onGetDataTrending(data : List<AreaResponse>){
        Log.e("TAG", "DATA onGetDataTrending : " + data.size)
        if (data.isEmpty()) {
            llNoData.visibility = View.VISIBLE

            llTrending.visibility = View.GONE

            rlTrending.visibility = View.GONE
        } else {
            dataAreaTrending = data
            listAreaTrending.clear()
            dataAreaTrending?.let { listAreaTrending.addAll(it) }
            // Trending rows use their own adapter type, while the general and most-visited lists
            // both use ListAreaAdapter.
            val listAreaAdapter = ListAreaTrendingAdapter(listAreaTrending)
            findViewById<RecyclerView>(R.id.rvTrendingRecommendation).adapter = listAreaAdapter
            listAreaAdapter.setOnItemClickCallback(object :
                ListAreaTrendingAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: AreaResponse?) {
                }

            })

            llTrending.visibility = View.VISIBLE
            rlTrending.visibility = View.VISIBLE
            llNoData.visibility = View.GONE
        }

    }
    /**
     * An empty list hides rlMostVisited and clMostVisited and shows llNoData. Otherwise it fills
     * listAreaMostVisited, attaches a new ListAreaAdapter and flips those three visibilities.
     * Because this handler runs first, the trending and general handlers can later overwrite the
     * llNoData state it sets.
     */
    fun onGetDataMostVisited(data :List<AreaResponse>){
        if (data.isEmpty()) {
            rlMostVisited.visibility = View.GONE
            clMostVisited.visibility = View.GONE

            llNoData.visibility = View.VISIBLE
        } else {
            Log.e("TAG", "DATA MY REQUEST : " + data.size)
            dataAreaMostVisited = data
            listAreaMostVisited.clear()
            dataAreaMostVisited?.let { listAreaMostVisited.addAll(it) }
            val adapterArea = ListAreaAdapter(listAreaMostVisited)
            findViewById<RecyclerView>(R.id.rvMostVisitedRecommendation).adapter = adapterArea
            adapterArea.setOnItemClickCallback(object : ListAreaAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: AreaResponse?) {
                }

            })

            rlMostVisited.visibility = View.VISIBLE
            clMostVisited.visibility = View.VISIBLE


            llNoData.visibility = View.GONE
        }

    }

    /**
     * Shows an alert titled Success with msg as its body; the OK button only dismisses it and
     * triggers nothing else.
     */
    fun dialogSuccess(msg: String) {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Success")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK") { dialogInterface, which ->
            dialogInterface.dismiss()
        }
        dialog.setMessage(msg)
        dialog.show()
    }

    /**
     * Builds the same alert as dialogSuccess with the same icon and button, but titled Warning.
     */
    fun dialogError(msg: String) {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Warning")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK") { dialogInterface, which ->
            dialogInterface.dismiss()
        }
        dialog.setMessage(msg)
        dialog.show()
    }

}
