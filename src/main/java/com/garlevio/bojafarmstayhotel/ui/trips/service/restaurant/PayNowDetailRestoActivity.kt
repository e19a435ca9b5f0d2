/*
 * Shows a restaurant payment page in a WebView and lets the guest leave it for the main screen.
 * init reads the page address from the "paynowDetail" preferences, wires the buttons, keeps
 * same-origin navigation inside the WebView and gives the page a bridge named "DipMobile". Leaving
 * goes through the confirmation dialog in onBackPressed or through goToHome, and both restart
 * MainActivity as the root of a new task.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.restaurant

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.R

class PayNowDetailRestoActivity : AppCompatActivity() {

    /**
     * Created in init; until then the ?. calls in loadingOn and loadingOff do nothing.
     */
    private var progressDialog: ProgressDialog? = null
    private lateinit var wvPayment: WebView
    private lateinit var btnBack: ImageView
    private lateinit var btnBackHome: Button

    /**
     * Address of the payment page. It is read once in init and is the reference that each
     * navigated address's origin is compared with; a missing preference gives an empty string.
     */
    var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_now_detail_resto)

        init()

    }

    fun init(){

        val sharedPreferences: SharedPreferences = getSharedPreferences("paynowDetail", MODE_PRIVATE)

        url = sharedPreferences.getString("webView", "").toString()

        progressDialog = ProgressDialog(this)

        btnBack = findViewById<ImageView>(R.id.btnBack)
        wvPayment = findViewById<WebView>(R.id.wvPayment)
        btnBackHome = findViewById<Button>(R.id.btnBackHome)

        // Goes straight back, without the confirmation dialog
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                super@PayNowDetailRestoActivity.onBackPressed()
            }
        })

        wvPayment.getSettings().setJavaScriptEnabled(true)
        wvPayment.setWebViewClient(object : WebViewClient() {
            // Returning true stops the WebView from loading the address itself, so pages load only
            // through the view.loadUrl call below.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?) : Boolean {

                // Only pages of the payment site (the origin of the page the order gave) load here,
                // where the DipMobile bridge is; any other address opens in the browser.
                if (url != null && view != null) {
                    if (origin(url) == origin(this@PayNowDetailRestoActivity.url)) view.loadUrl(url)
                    else startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                };
                return true
            }
        })

        if (url != null) {
            wvPayment.loadUrl(url)
        };

        // Script on the page reaches this object as window.DipMobile; its class is the one in the
        // room payment package, not the one in this package.
        wvPayment.addJavascriptInterface(com.garlevio.bojafarmstayhotel.ui.book.room.payment.WebAppInterface(this), "DipMobile")

        btnBackHome.visibility = View.VISIBLE

        btnBackHome.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goToHome()
            }
        })

    }

    override fun onBackPressed() {

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Confirmation")
            .setIcon(R.mipmap.ic_dip)
            .setMessage("Are you sure want to back to the menu?")
            .setCancelable(false)
            .setPositiveButton("Ok") { dialog, id ->

                val intent= Intent(this, MainActivity::class.java)
                // CLEAR_TASK with NEW_TASK removes the activities of the current task and starts
                // MainActivity alone in it, so Back from there cannot return here.
                intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)

            }
            // negative button text and action
            .setNegativeButton("Cancel") { dialog, id ->

                dialog.dismiss()

            }

        val alert = builder.create()
        alert.show()
    }

    private fun origin(address: String) = Uri.parse(address).let { "${it.scheme}://${it.host}:${it.port}" }

    fun goToHome(){
        val intent= Intent(this, MainActivity::class.java)
        intent.flags= Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    fun loadingOn() {
        progressDialog?.setMessage("Waiting for Payment Instruction...")
        progressDialog?.show()
    }

    fun loadingOff() {
        progressDialog?.dismiss()
    }
}
