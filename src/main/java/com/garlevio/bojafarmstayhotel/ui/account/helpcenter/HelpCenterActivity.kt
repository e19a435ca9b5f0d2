/*
 * Shows a help page in a WebView with JavaScript on, keeping link navigation inside the view, and
 * covers the first seconds with a progress dialog driven by a countdown timer. init creates the
 * dialog, binds views, sets the client, loads the page and starts the timer; onDestroy stops the
 * timer and closes the dialog.
 */
package com.garlevio.bojafarmstayhotel.ui.account.helpcenter

import android.app.ProgressDialog
import android.os.Bundle
import android.os.CountDownTimer
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.bojafarmstayhotel.R

class HelpCenterActivity : AppCompatActivity() {
    private var progressDialog : ProgressDialog? = null
    private var timer : CountDownTimer? = null
    private lateinit var btnBack : ImageView
    private lateinit var wvHelpCenter : WebView
    /** A setting: the system property "hotel.helpCenterUrl" points the page at another server. */
    var url = System.getProperty("hotel.helpCenterUrl") ?: "https://helpcenter.example/knowledgecenter"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_center3)

        init()

    }
    fun init(){
        progressDialog = ProgressDialog(this)
        btnBack = findViewById(R.id.btnBackHelp)
        wvHelpCenter = findViewById(R.id.wvHelpCenter)

        btnBack.setOnClickListener {
            onBackPressed()
        }

        wvHelpCenter.settings.javaScriptEnabled = true
        wvHelpCenter.webViewClient = object: WebViewClient() {
            // Loading the link in the same view and returning true keeps navigation here instead
            // of handing it to another app; a null link is ignored.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) {
                    view?.loadUrl(url)
                }
                return true
            }
        }

        // url is never null, so this always loads it once.
        url.let { wvHelpCenter.loadUrl(it) }

        // The progress dialog is shown on each tick and dismissed after a fixed five seconds,
        // whatever the page load state, or when the screen is destroyed.
        timer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                loadingOn()
            }

            override fun onFinish() {
                loadingOff()
            }
        }.start()

    }

    fun loadingOn(){
        progressDialog?.setMessage("Waiting for Your Help Center...")
        progressDialog?.show()
    }
    fun loadingOff(){
        progressDialog?.dismiss()
    }

    override fun onDestroy() {
        // The timer is cancelled before dismissing, so no later tick can show the dialog on a
        // destroyed screen.
        timer?.cancel()
        loadingOff()
        super.onDestroy()
    }

}
