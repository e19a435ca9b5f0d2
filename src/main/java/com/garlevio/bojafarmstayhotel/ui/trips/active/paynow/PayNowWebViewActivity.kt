/*
 * Shows payment instructions in a JavaScript-enabled WebView, loading the BNI instruction page
 * built from payUrl. onCreate inflates the layout and calls init, which binds the views and keeps
 * link navigation inside the WebView. init also wires the back and home buttons and starts a
 * five-second timer that holds a progress dialog up. The home button and a confirmed back both
 * start MainActivity as a new task with the old task cleared. onDestroy stops the timer and closes
 * the dialog.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.paynow

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.R

class PayNowWebViewActivity : AppCompatActivity() {

    private lateinit var btnBack: ImageView
    private lateinit var wvPayment: WebView
    private var progressDialog: ProgressDialog? = null
    private var timer: CountDownTimer? = null
    private lateinit var btnBackHome: Button
    // The payment site's address is a setting (system property "hotel.payUrl"), by default the hotel's.
    private val payUrl: String = System.getProperty("hotel.payUrl", "http://203.0.113.10/")

    /**
     * payUrl is declared above, so it is already set when these fields initialise; the path is
     * appended with no separator, so payUrl must end in a slash.
     */
    var urlBNI: String =
        payUrl + "booking/mobile/paymentinstruction?method=bniva&lang=en"

    var urlBankTransfer: String =
        payUrl + "booking/mobile/paymentinstruction?method=banktransfer&lang=en"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_now_web_view)
        init()
    }

    fun init() {
        progressDialog = ProgressDialog(this)
        btnBack = findViewById(R.id.btnBack)
        wvPayment = findViewById(R.id.wvPayment)
        btnBackHome = findViewById(R.id.btnBackHome)

        btnBack.setOnClickListener {
            // Calls the base back handling rather than the override below, so this arrow closes
            // the screen without the confirmation dialog.
            super.onBackPressed()
        }


        wvPayment.settings.javaScriptEnabled = true


        wvPayment.webViewClient = object :
            WebViewClient() {
            // Loading each non-null URL into the same view and returning true keeps navigation
            // inside the WebView; a null URL is consumed without loading.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) {
                    view?.loadUrl(url)
                }
                return true
            }
        }

        val webUrl = urlBNI

        if (webUrl != null) {
            wvPayment.loadUrl(webUrl)
        }
        btnBackHome.isVisible = true
        btnBackHome.setOnClickListener {
            goToHome()
        }

        // keep the loading dialog up for the first five seconds while the page loads, or until
        // the screen is destroyed
        timer = object : CountDownTimer(5000, 1000) {
            // Runs about once a second during the 5000 ms countdown, calling loadingOn on the same
            // dialog each time.
            override fun onTick(millisUntilFinished: Long) {
                loadingOn()
            }

            // Closes the dialog after five seconds even if the page is still loading.
            override fun onFinish() {
                loadingOff()
            }

        }.start()
    }

    /**
     * Replaces default back handling with a non-cancelable confirmation: Ok restarts MainActivity
     * and drops this task, and Cancel keeps the user here.
     */
    override fun onBackPressed() {
        val alertDialog = AlertDialog.Builder(this)
            .setTitle("Confirmation")
            .setIcon(R.mipmap.ic_dip)
            .setMessage("Are you sure want to back to the menu?")
            .setCancelable(false)
            .setPositiveButton("Ok") { _, _ ->
                val i = Intent(this, MainActivity::class.java)
                i.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(i)
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }.create()

        alertDialog.show()
    }

    fun goToHome() {
        val i = Intent(this, MainActivity::class.java)
        i.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(i)
    }

    fun loadingOn() {
        progressDialog?.setMessage("Waiting for Payment Instruction...")
        progressDialog?.show()
    }

    fun loadingOff() {
        progressDialog?.dismiss()
    }

    /**
     * The timer is cancelled first so a late onTick cannot show the dialog again on a destroyed
     * activity.
     */
    override fun onDestroy() {
        timer?.cancel()
        loadingOff()
        super.onDestroy()
    }

}
