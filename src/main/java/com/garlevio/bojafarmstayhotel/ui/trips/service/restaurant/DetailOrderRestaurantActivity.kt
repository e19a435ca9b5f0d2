/*
 * Shows a restaurant order that is kept item by item in the "dataRestoOrder" preferences, works
 * out its subtotal, service, tax and voucher discount, and submits it to the API. init reads the
 * room and restaurant code from preferences, then calls loadDataOrder, which clears and refills
 * the shared `data` list and the total fields. The adapter built in onGetDataDetailResto displays
 * that list. onResume picks up a discount from "detailVoucherResto" and recomputes the totals. Pay
 * Now rebuilds the totals once more before createOrder posts the JSON order and, when the status
 * code is "000", goToPayNow opens the payment web view.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.restaurant

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.detailresto.DetailRestoResponse
import com.garlevio.bojafarmstayhotel.model.detailresto.ItemDetailRestoResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.ui.adapter.ListDetailRestoAdapter
import com.garlevio.bojafarmstayhotel.util.Constants
import java.text.DecimalFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response

class DetailOrderRestaurantActivity : AppCompatActivity() {
    private lateinit var btnVoucher: RelativeLayout
    private lateinit var btnPayNow: RelativeLayout
    private lateinit var txtPayNow: TextView
    private lateinit var btnAddMore: RelativeLayout
    private lateinit var tvComplete1: TextView
    private lateinit var tvComplete2: TextView
    private lateinit var txtDeliveryContact: EditText
    private lateinit var txtSubtotal: TextView
    private lateinit var txtTotalTax: TextView
    private lateinit var txtTotalService: TextView
    private lateinit var txtTotal: TextView
    private lateinit var llDiscount: LinearLayout
    private lateinit var txtVoucherName: TextView
    private lateinit var txtDiskon: TextView
    private lateinit var rvDetailItem: RecyclerView

    /**
     * Order lines with a quantity above zero, rebuilt in place by loadDataOrder; the adapter holds
     * this same instance, so it must be cleared and refilled rather than replaced.
     */
    private val data = arrayListOf<ItemDetailRestoResponse>()

    /**
     * Subtotal before discount, tax and service, summed as price times quantity over every stored
     * item; reset and recomputed on each loadDataOrder.
     */
    var totalPrice = 0
    var totalTax: Float = 0F
    var totalService: Float = 0F
    val api = ApiFactory.apiService
    var idRoom = ""
    var idNumber = ""
    var roomNumber = ""
    var restoCode = ""
    /**
     * Voucher discount as a whole-number string; loadDataOrder and createOrder parse it with
     * toInt, and "0" means no voucher is applied.
     */
    var totalDiskon = "0"
    var voucherCode = "-"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_order_restaurant)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { onBackPressed() }

        init()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    fun init(){
        rvDetailItem = findViewById(R.id.rvDetailItem)
        rvDetailItem.setHasFixedSize(true)
        rvDetailItem.layoutManager = LinearLayoutManager(this)
        val pref = this.getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
        idRoom = pref.getString("id","").toString()
        idNumber = pref.getString("idNumber","").toString()
        roomNumber = pref.getString("roomNumber","").toString()

        Log.e("TAG", "ID NUMBER : "+idRoom)
        Log.e("TAG", "ROOM NUMBER : "+roomNumber)

        // Restaurant code sent as "kodeResto" in the order payload.
        val pref2 = this.getSharedPreferences("restoCode", Context.MODE_PRIVATE)
        restoCode = pref2.getString("code","").toString()

        tvComplete1 = findViewById(R.id.tvComplete1)
        tvComplete2 = findViewById(R.id.tvComplete2)
        txtPayNow = findViewById(R.id.txtPayNow)
        btnPayNow = findViewById(R.id.btnPayNow)
        btnAddMore = findViewById(R.id.btnAddMore)
        btnVoucher = findViewById(R.id.btnVoucher)
        llDiscount = findViewById(R.id.llDiscount)
        txtVoucherName = findViewById(R.id.txtVoucherName)
        txtDiskon = findViewById(R.id.txtDiskon)
        txtTotal = findViewById(R.id.txtTotal)
        txtSubtotal = findViewById(R.id.txtSubtotal)
        txtTotalTax = findViewById(R.id.txtTotalTax)
        txtTotalService = findViewById(R.id.txtTotalService)

        txtDeliveryContact = findViewById(R.id.txtDeliveryContact)

        // The list is filled before the adapter is attached in the next call, so the first layout
        // already shows the items; onResume then runs and applies any stored discount.
        loadDataOrder()
        onGetDataDetailResto()


        // Copies the quick-pick text into the delivery field, adding a closing phrase to the first
        // option only.
        tvComplete1.setOnClickListener {
            txtDeliveryContact.setText(tvComplete1.text.toString()+". Terimakasih")
        }

        tvComplete2.setOnClickListener {
            txtDeliveryContact.setText(tvComplete2.text)
        }

        btnAddMore.setOnClickListener {
            onBackPressed()
        }

        btnVoucher.setOnClickListener {
            // commit writes synchronously, so the current subtotal is stored under "total" before
            // VoucherActivity starts.
            val editor = this.getSharedPreferences("detailVoucherResto", Context.MODE_PRIVATE).edit()
            editor.putString("total",totalPrice.toString())
            editor.commit()

            goToVoucher()
        }

        btnPayNow.setOnClickListener{
            if (txtDeliveryContact.text.length == 0){
                dialogError("Please Add Delivery Information")
            }else{
                val pref = this.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                // Missing login values fall back to a single space rather than null.
                val accToken = pref.getString("accessToken", " ")
                val userId = pref.getString("userId", " ")
                // Order timestamp in UTC, for example "2024-01-31 08:05:09" in the shown pattern.
                val currentDateTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)
                    .format(Instant.now())

                val session = SessionResponse()
                session.userId = userId
                session.timestamp = currentDateTime

                val req = RoomRequest()
                req.session = session

                // Recomputed just before checking, so the zero-total test and the items sent by
                // createOrder match the latest stored quantities.
                loadDataOrder()
                if (totalPrice == 0){
                    dialogError("Please Add More Quantity of Items")
                }else{
                    createOrder(req,accToken.toString())
                }
            }
        }
    }


    fun setCurrencyFormat(amount: String): String? {
        val currencyFormat = DecimalFormat("###,###,##0.00")

        return currencyFormat.format(amount.toDouble())
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate and again on return from the voucher screen. "0" hides the discount
        // row and keeps the totals already computed. Any other value reruns loadDataOrder so the
        // discount is spread into tax and service.
        val pref = this.getSharedPreferences("detailVoucherResto", Context.MODE_PRIVATE)
        voucherCode = pref.getString("voucherCode","-").toString()
        totalDiskon = pref.getString("totalDiskon","0").toString()
        val totalDis = setCurrencyFormat(totalDiskon)!!
        if (totalDiskon == "0"){
            llDiscount.visibility = View.GONE
        }else{
            loadDataOrder()
            txtVoucherName.text = "Discount"
            txtDiskon.text = "Rp. " + totalDis.substring(0, totalDis.length-3)
            llDiscount.visibility = View.VISIBLE
        }
    }

    fun goToVoucher(){
        val intent = Intent(this,
            VoucherActivity::class.java)
        startActivity(intent)
    }

    fun onGetDataDetailResto(){

        // The adapter shares `data` with loadDataOrder, which is why notifyDataSetChanged below is
        // needed after the list is refilled.
        val listDetailRestoAdapter = ListDetailRestoAdapter(data)
        rvDetailItem.adapter = listDetailRestoAdapter
        listDetailRestoAdapter.setOnItemClickCallback(object :
            ListDetailRestoAdapter.OnItemClickCallback {
            override fun onItemClicked(data: ItemDetailRestoResponse?) {
                if (data != null) {
                    Log.e("TAG", "DOR - onGetDataDetailResto")
                    // Changing an item clears the applied discount, in memory and in storage (so
                    // onResume does not bring it back), and hides its row. The totals are then
                    // recomputed at full price, because the discount ratio depended on the old
                    // subtotal.
                    totalDiskon = "0"
                    getSharedPreferences("detailVoucherResto", Context.MODE_PRIVATE).edit().putString("totalDiskon", "0").commit()
                    llDiscount.visibility = View.GONE
                    loadDataOrder()
                    listDetailRestoAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Rebuilds `data` and the totals from preferences in two passes. The first pass sums the
     * subtotal, which the second pass needs to spread the discount. Example: items of 10000×2 and
     * 5000×6 give a subtotal of 50000. A 5000 discount gives a ratio of 0.1, so the first item's
     * net is 18000. With 5% service that adds 900, and 10% tax on 18900 adds 1890.
     */
    fun loadDataOrder(){
        data.clear()
        var discountNominal = 0.0
        var discountItem = 0.0
        var totalSubtotal = 0
        totalPrice = 0
        totalTax = 0F
        totalService = 0F
        var discountNominalFix = totalDiskon.toInt()

        val pref = this.getSharedPreferences("dataRestoOrder", Context.MODE_PRIVATE)
        // Item count written alongside the indexed item keys; 0 makes both loops run no times.
        var  dataSize = pref.getString("dataSize","0").toString().toInt()

        var total = 0

        for(inx in 0..(dataSize-1)){
            total = pref.getString("itemPrice"+inx,"0").toString().toInt() * pref.getString("itemQuantity"+inx,"0").toString().toInt()
            totalSubtotal += total
        }

        Log.e("TAG", "loadDataOrder -  totalDiskon: "+totalDiskon)
        Log.e("TAG", "loadDataOrder -  totalSubtotal: "+totalSubtotal)
        // The voucher discount is spread over the items in proportion to their subtotal (none when
        // every quantity is 0, which would divide by zero)
        discountItem = if (totalSubtotal == 0) 0.0 else (totalDiskon.toDouble() / totalSubtotal.toDouble())

        Log.e("TAG", "DETAIL DATA SIZE : "+dataSize)
        Log.e("TAG", "loadDataOrder - discountItem : "+discountItem)

        for (i in 0..(dataSize-1)){

            val list = ItemDetailRestoResponse()
            var total = pref.getString("itemPrice"+i,"0").toString().toInt() * pref.getString("itemQuantity"+i,"0").toString().toInt()

            // Despite its name, this is the item's amount after its share of the discount, and
            // both service and tax are charged on it.
            discountNominal = total.toDouble() - (discountItem * total.toDouble())
            Log.e("TAG", "loadDataOrder - discountNominalItem : "+discountNominal)
            val itemService = (pref.getString("itemService"+i,"0").toString().toFloat()/100)
            val itemServiceCalculate = discountNominal * itemService
            Log.e("TAG", "loadDataOrder - itemService : "+pref.getString("itemService"+i,"0").toString())

            // Tax is charged on the discounted amount plus service, so service is itself taxed.
            val itemTax = (discountNominal+itemServiceCalculate) * (pref.getString("itemTax"+i,"0").toString().toFloat()/100)

            val totalTaxx = pref.getString("itemTax"+i,"0").toString().toInt()*pref.getString("itemQuantity"+i,"0").toString().toInt()
            val totalServicee = pref.getString("itemService"+i,"0").toString().toInt()*pref.getString("itemQuantity"+i,"0").toString().toInt()

            list.id = pref.getString("itemId"+i,"")
            list.price = pref.getString("itemPrice"+i,"0").toString().toInt()
            list.quantity = pref.getString("itemQuantity"+i,"0").toString().toInt()
            list.specifications = pref.getString("itemSpecifications"+i,"")
            list.modifiers = pref.getString("itemModifiers"+i,"")
            list.name = pref.getString("itemName"+i,"")
            list.photos = pref.getString("itemPhoto"+i,"")
            list.index = pref.getString("itemIndex"+i,"")?.toInt()
            list.tax = pref.getString("itemTax"+i,"")?.toInt()
            list.taxId = pref.getString("itemTaxId"+i,"")?.toInt()
            // Per-item tax and service values are truncated to Int for the payload, while the
            // running totals keep their fractions as Float.
            list.taxValue = itemTax.toInt()
            list.service = pref.getString("itemService"+i,"")?.toInt()
            list.serviceId = pref.getString("itemServiceId"+i,"")?.toInt()
            list.serviceValue = itemServiceCalculate.toInt()

            // Zero-quantity items are left out of the list but still pass through the sums, where
            // they add nothing.
            if (list.quantity != 0){
                data.add(list)
            }

            totalPrice += total
            totalTax = (totalTax + itemTax).toFloat()
            totalService = (totalService + itemServiceCalculate).toFloat()

        }

        val totalPri = setCurrencyFormat(totalPrice.toString())!!
        val totalSer = setCurrencyFormat(totalService.toString())!!
        val totalTaxA = setCurrencyFormat(totalTax.toString())!!
        // Amount to pay: subtotal minus discount plus tax and service; with Float operands the
        // result is Float before formatting.
        val totalB = (totalPrice - totalDiskon.toInt() + totalTax + totalService).toString()
        val totalB2 = setCurrencyFormat(totalB)!!
        Log.e("TAG", "loadDataOrder -  totalBayar: "+(totalPrice - totalDiskon.toInt() + totalTax + totalService))
        txtTotalTax.text = "Rp. " + totalTaxA.substring(0, totalTaxA.length-3)
        txtTotalService.text = "Rp. " + totalSer.substring(0, totalSer.length-3)
        txtSubtotal.text = "Rp. " + totalPri.substring(0, totalPri.length-3)

        txtTotal.text = "Rp. " + totalB2.substring(0, totalB2.length-3)

        // The pay button repeats the formatted total so the two always agree after a recompute.
        txtPayNow.text = "PAY NOW - "+txtTotal.text
    }

    /**
     * Passes the payment URL through the "paynowDetail" preferences under "webView", committing
     * before PayNowDetailRestoActivity starts.
     */
    fun goToPayNow(webView:String){
        val editor = this.getSharedPreferences("paynowDetail", Context.MODE_PRIVATE).edit()
        editor.putString("webView",webView)
        editor.commit()

        startActivity(Intent(this, PayNowDetailRestoActivity::class.java))
    }

    /**
     * Builds a JSON body of the form {session, payload: {id, roomNumber, userId, data:
     * {deliveryLocation, kodeResto, price, items}}}. It then posts it on the IO dispatcher and
     * handles the reply on the main thread.
     */
    fun createOrder(room: RoomRequest, accessToken: String){
        val json: String

        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val price = JSONObject()
        // Sent as a Float sum, e.g. 50000 - 5000 + tax + service.
        price.put("total", (totalPrice - totalDiskon.toInt() + totalTax + totalService))
        price.put("totalTax", totalTax)
        price.put("totalService", totalService)

        // Voucher fields and "totalPay" are added only when a discount is applied; "totalPay"
        // equals "total".
        if (totalDiskon != "0"){
            price.put("voucherCode", voucherCode)
            price.put("valuesVoucher", totalDiskon)
            price.put("totalPay",(totalPrice - totalDiskon.toInt() + totalTax + totalService))
        }

        val dataJson = JSONObject()
        val array = JSONArray()

        // Items come from `data`, so only lines with a quantity above zero are sent.
        for (i in 0..(data.size-1)) {

            val jsonData = JSONObject();
            jsonData.put("id", data[i].id);
            jsonData.put("price", data[i].price);
            jsonData.put("quantity", data[i].quantity);
            jsonData.put("specifications", data[i].specifications);
            jsonData.put("modifiers", data[i].modifiers);
            jsonData.put("urlImage", data[i].photos);
            jsonData.put("name", data[i].name);
            jsonData.put("tax", data[i].tax);
            jsonData.put("taxId", data[i].taxId);
            jsonData.put("taxValue", data[i].taxValue);
            jsonData.put("service", data[i].service);
            jsonData.put("serviceId", data[i].serviceId);
            jsonData.put("serviceValue", data[i].serviceValue);

            array.put(jsonData)

        }

        dataJson.put("deliveryLocation", txtDeliveryContact.text)
        dataJson.put("kodeResto",restoCode)
        dataJson.put("price", price)
        dataJson.put("items",array)

        val payload = JSONObject()
        payload.put("id",idNumber)
        payload.put("roomNumber",roomNumber)
        payload.put("userId",room.session?.userId)
        payload.put("data",dataJson)

        val jsonObj = JSONObject()
        jsonObj.put("session", session)
        jsonObj.put("payload",payload)

        json = jsonObj.toString()

        val body = json.toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<*>? = null
        lifecycleScope.launch(Dispatchers.IO) {

            withContext(Dispatchers.Main) {

            }
            // On a timeout or a caught exception, `response` stays null. The status code then
            // reads as "null", which takes the error branch below.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response =
                        api.createOrder(accessToken,body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch create order: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                // The body is cast to DetailRestoResponse; only status code "000" counts as
                // success.
                val statusCode = (response?.body() as DetailRestoResponse?)?.status?.statusCode
                Log.e("TAG", "Status Code : "+statusCode.toString())
                if (statusCode.toString() == "000") {
                    withContext(Dispatchers.Main) {
                        val orderResponse = (response?.body() as DetailRestoResponse?)
                        var orderPayload = orderResponse?.payload
                        var webView = orderPayload?.webview
                        // On success with no payload or no webview URL, nothing is shown and the
                        // screen stays as it is.
                        if (orderPayload != null) {
                            if (webView != null) {
                                goToPayNow(webView)
                            }
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        dialogError("Failed to create order. Please try again")
                    }
                }
            }
        }


    }

    /**
     * Shows a "Warning" dialog with the given message and a single OK button that only dismisses
     * it.
     */
    fun dialogError(msg: String) {
        val dlg = AlertDialog.Builder(this)
        dlg.setTitle("Warning")
        dlg.setIcon(R.mipmap.ic_dip)
        dlg.setPositiveButton("OK") { dialogInterface, i -> dialogInterface.dismiss() }
        dlg.setMessage(msg)
        dlg.show()
    }


    /**
     * Shows the message under a "Sorry" title with an OK button that only dismisses it.
     */
    fun dialogSuccess(msg: String){

        val dlg = AlertDialog.Builder(this)
        dlg.setTitle("Sorry")
        dlg.setIcon(R.mipmap.ic_dip)
        dlg.setPositiveButton("OK") { dialogInterface, i ->
            dialogInterface.dismiss()
        }
        dlg.setMessage(msg)
        dlg.show()

    }
}
