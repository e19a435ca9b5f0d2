/*
 * Loads the hotel's restaurants from the API into a spinner, then loads the selected restaurant's
 * menu sections into a RecyclerView. init wires the views and calls getListResto. Its success path
 * calls onGetDataListResto, which fills the parallel restoName/restoCode lists and requests
 * sections for the first code through getResto, and getResto hands them to onGetDataResto. Every
 * request carries a session of userId and a UTC timestamp read from the "userLogin" preferences;
 * network calls run on Dispatchers.IO and view updates return to Dispatchers.Main. The order
 * button leaves the screen only when the "dataRestoOrder" preferences hold a nonzero dataSize.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.restaurant

import android.content.ContentValues.TAG
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.resto.ListRestoResponse
import com.garlevio.bojafarmstayhotel.model.resto.PayloadRestoResponse
import com.garlevio.bojafarmstayhotel.model.resto.RestoResponse
import com.garlevio.bojafarmstayhotel.model.resto.SectionResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.ui.adapter.ListCategoriRestoAdapter
import com.garlevio.bojafarmstayhotel.util.Constants
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

class RestaurantActivity : AppCompatActivity() {

    /**
     * Shared Retrofit service from ApiFactory, used by both getListResto and getResto.
     */
    val api: ApiService = ApiFactory.apiService
    private var dataCategoriResto: List<SectionResponse>? = null
    private lateinit var btnBack: ImageView
    private lateinit var btnOrderNow: RelativeLayout
    private lateinit var spinnerRestoName: Spinner
    /**
     * Backing list for ListCategoriRestoAdapter, cleared and refilled on each successful section
     * load rather than replaced.
     */
    private val listCategoriResto = ArrayList<SectionResponse>()
    private var dataListResto: List<PayloadRestoResponse>? = null
    var idRoom = ""
    var roomNumber = ""
    /**
     * Copy of the last restaurant payload; the error branch of getResto clears it, but the spinner
     * keeps its names.
     */
    private var listListResto = ArrayList<PayloadRestoResponse>()
    /**
     * restoName and restoCode are parallel lists: spinner position n picks restoCode[n]. A
     * restaurant missing a name or a code is skipped only in the list where its value is null.
     */
    var restoName = ArrayList<String>()
    var restoCode = ArrayList<String>()
    /**
     * Shown when there are no restaurants, no sections, or a section request fails.
     */
    private lateinit var llNoData: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restaurant)
        init()
    }

    /**
     * Binds the views, attaches the listeners, and starts the first restaurant-list request;
     * setContentView must already have run so findViewById finds these ids.
     */
    fun init(){

        btnBack = findViewById(R.id.btnBack)
        btnOrderNow = findViewById(R.id.btnOrderNow)
        spinnerRestoName = findViewById(R.id.spinnerRestoName)
        llNoData = findViewById(R.id.llNoData)

        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        spinnerRestoName.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // the placeholder entry has no restaurant code
                if (position >= restoCode.size) return

                // Missing preferences fall back to a single space, so the request still goes out
                // with " " as token or userId.
                val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                val tokenUser = userLogin.getString("accessToken", " ")
                val userId = userLogin.getString("userId", " ")
                // The formatter needs a zone to format an Instant; with UTC it yields text in the
                // form yyyy-MM-dd HH:mm:ss.
                val dateNow = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)
                    .format(Instant.now())

                val sessionRest = SessionResponse()
                sessionRest.userId = userId
                sessionRest.timestamp = dateNow

                val room = RoomRequest()
                room.session = sessionRest

                Log.e("TAG", "RESTO : "+restoCode[position])
                // The chosen code is committed synchronously before the section request starts.
                val getRestoCode = getSharedPreferences("restoCode", Context.MODE_PRIVATE)
                val restoCodeEdit = getRestoCode.edit()
                restoCodeEdit.putString("code", restoCode[position])
                restoCodeEdit.commit()

                getResto(room, tokenUser.toString(), restoCode[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // Clears "detailVoucherResto" on every tap, before goToDetailOrderRestaurant decides
        // whether to open the detail screen.
        btnOrderNow.setOnClickListener {
            val detailVoucherResto = getSharedPreferences("detailVoucherResto", Context.MODE_PRIVATE)
            val detailVoucherRestoEdit = detailVoucherResto.edit()
            detailVoucherRestoEdit.clear()
            detailVoucherRestoEdit.commit()
            goToDetailOrderRestaurant()
        }

        findViewById<RecyclerView>(R.id.rvResto).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvResto).layoutManager = LinearLayoutManager(this)

        // Builds the same session as the spinner listener does, but for the restaurant-list
        // request, which carries no restaurant code.
        val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val tokenUser = userLogin.getString("accessToken", " ")
        val userId = userLogin.getString("userId", " ")
        val dateNow = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
            .format(Instant.now())

        val sessionRest = SessionResponse()
        sessionRest.userId = userId
        sessionRest.timestamp = dateNow

        val room = RoomRequest()
        room.session = sessionRest

        getListResto(room,tokenUser.toString())
    }

    /**
     * Clears all three lists first, so a repeated call replaces the data instead of appending to
     * it.
     */
    fun onGetDataListResto(data : List<PayloadRestoResponse>){
        restoName.clear()
        restoCode.clear()
        listListResto.clear()

        // The placeholder name gets no code, so restoCode stays empty and the spinner listener's
        // size check ignores the selection.
        if (data.isEmpty()) {
            llNoData.visibility = View.VISIBLE
            restoName.add("No restaurant available")
            val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, restoName)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerRestoName.adapter = adapter
        }else{
            Log.e("TAG", "DATA MY REQUEST : "+data.size)
            dataListResto = data
            listListResto.clear()
            dataListResto?.let { listListResto.addAll(it) }

            // Example: three restaurants, where the second has a null code, give three names but
            // two codes, and position 1 then maps to the third restaurant's code.
            for (resto in listListResto){
                resto.name?.let { restoName.add(it) }
                resto.code?.let { restoCode.add(it) }
            }

            val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, restoName)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerRestoName.adapter = adapter

            val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            val tokenUser = userLogin.getString("accessToken", " ")
            val userId = userLogin.getString("userId", " ")
            val dateNow = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .withZone(ZoneOffset.UTC)
                .format(Instant.now())

            val sessionRest = SessionResponse()
            sessionRest.userId = userId
            sessionRest.timestamp = dateNow

            val room = RoomRequest()
            room.session = sessionRest

            // Loads the sections of the first restaurant right after the spinner is filled.
            getResto(room, tokenUser.toString(), restoCode[0])

        }
    }

    /**
     * Wipes "dataRestoOrder" on every section load. The dataSize key is then absent, so
     * goToDetailOrderRestaurant reads the default "0" until a new value is stored.
     */
    fun onGetDataResto(data : List<SectionResponse>){
        val dataResto = getSharedPreferences("dataRestoOrder", Context.MODE_PRIVATE)
        val dataRestoEdit = dataResto.edit()
        dataRestoEdit.clear()
        dataRestoEdit.commit()

        // INVISIBLE hides the list but keeps its layout space.
        if (data.isEmpty()) {
            llNoData.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvResto).visibility = View.INVISIBLE
        }else {
            Log.e("TAG", "DATA MY REQUEST : "+data.size)
            findViewById<RecyclerView>(R.id.rvResto).visibility = View.VISIBLE
            dataCategoriResto = data
            listCategoriResto.clear()
            dataCategoriResto?.let { listCategoriResto.addAll(it) }
            val adapter = ListCategoriRestoAdapter(listCategoriResto)
            findViewById<RecyclerView>(R.id.rvResto).adapter = adapter
            // The click callback is registered with an empty body, so tapping a section does
            // nothing here.
            adapter.setOnItemClickCallback(object : ListCategoriRestoAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: SectionResponse) {

                }
            })
            // Hides the no-data view that an earlier empty or failed load may have shown.
            llNoData.visibility = View.GONE
        }
    }

    /**
     * Posts {"session":{"userId":…,"timestamp":…}}. org.json drops a key whose value is null, so a
     * null userId leaves that key out.
     */
    fun getListResto(room : RoomRequest, accessToken : String){

        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val jsonParams = JSONObject()
        jsonParams.put("session", session)

        val requestBody = jsonParams.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // Written inside the IO block and read afterwards on Main; it stays null on timeout or
        // exception.
        var response: Response<ListRestoResponse>? = null
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
            }
            // If the call exceeds Constants.REQUEST_TIMEOUT, the block is cancelled and returns
            // null. Exceptions are only logged, so both cases reach the status check with a null
            // response.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.getListResto(accessToken, requestBody)
                } catch (e: Exception) {
                    Log.d(TAG, "catch getMyRequest: ${e.message}")
                }
            }

            withContext(Dispatchers.Main) {
                // Any null along the chain turns into the text "null", so network failures fall
                // into the non-success branch.
                val statusCode = response?.body()?.status?.statusCode.toString()

                Log.e("TAG", "Status Code : "+statusCode)


                // Only the code "000" counts as success; a null payload in that case changes
                // nothing on screen.
                if (statusCode == "000") {
                    withContext(Dispatchers.Main) {
                        response?.body()?.payload?.let { onGetDataListResto(it) }
                    }
                }else {
                    withContext(Dispatchers.Main) {
                    }
                }
            }
        }
    }

    /**
     * Same session as getListResto plus {"payload":{"code":codeResto}}, so the server returns the
     * sections of that one restaurant.
     */
    fun getResto(room :RoomRequest, accessToken : String, codeResto : String){

        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val payload = JSONObject()
        payload.put("code", codeResto)

        val jsonParams = JSONObject()
        jsonParams.put("session", session)
        jsonParams.put("payload", payload)

        val requestBody = jsonParams.toString().toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<RestoResponse>? = null
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
            }
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.getResto(accessToken, requestBody)
                } catch (e: Exception) {
                    Log.d(TAG, "catch getMyRequest: ${e.message}")
                }
            }

            withContext(Dispatchers.Main) {
                val statusCode = response?.body()?.status?.statusCode.toString()

                Log.e("TAG", "Status Code : "+statusCode)

                if (statusCode == "000") {
                    withContext(Dispatchers.Main) {
                        response?.body()?.payload?.sections?.let { onGetDataResto(it) }
                    }
                }else {
                    withContext(Dispatchers.Main) {
                        // On a non-"000" status, the restaurant copy is cleared and the no-data
                        // view replaces the section list, while the spinner entries stay
                        // selectable.
                        listListResto.clear()
                        llNoData.visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rvResto).visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    /**
     * Modal warning whose OK button only dismisses it; goToDetailOrderRestaurant uses it when
     * nothing has been chosen.
     */
    fun dialogError(msg : String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss()

        })
        //set dialog message
        builder.setMessage("$msg")
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Same dialog as dialogError but titled "Success".
     */
    fun dialogSuccess(msg : String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss()

        })
        //set dialog message
        builder.setMessage("$msg")
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * dataSize is stored as text and parsed with toInt, which throws on non-numeric text. Example:
     * "0" or a missing key shows the error dialog, while "3" opens DetailOrderRestaurantActivity.
     */
    fun goToDetailOrderRestaurant(){
        val dataRestoOrder = getSharedPreferences("dataRestoOrder", Context.MODE_PRIVATE)
        val dataSize = dataRestoOrder.getString("dataSize", "0")
        val dataSizeLocal = dataSize?.toInt()

        if (dataSizeLocal == 0){
            dialogError("Please choose some item first")
        }else{
            val intent = Intent(this, DetailOrderRestaurantActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
    }

}
