/*
 * Shows the room payment page in a WebView: the address saved under urlPayment in the room
 * preferences is loaded with JavaScript on. Links on the same scheme and host stay inside the
 * WebView, and other links go to external apps. Page scripts reach a WebAppInterface through the
 * DipMobile name. The home button, and a confirmed system back, start MainActivity as the root of
 * a fresh task, while the image button leaves directly. loadingOn and loadingOff show and hide one
 * shared progress dialog.
 */
package com.garlevio.bojafarmstayhotel.ui.book.room.payment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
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

@Suppress("DEPRECATION")
class PaymentRoomActivity : AppCompatActivity() {

    /**
     * Created in onCreate; the safe calls in loadingOn and loadingOff do nothing if they run
     * before that.
     */
    private var progressDialog: ProgressDialog? = null
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_room)

        progressDialog = ProgressDialog(this)

        val btnBackHome = findViewById<Button>(R.id.btnBackHome)
        val btnBackPayment = findViewById<ImageView>(R.id.btnBackPayment)

        btnBackPayment.setOnClickListener {
            // Calls the base back handling, so this button skips the confirmation dialog of the
            // overridden onBackPressed.
            super.onBackPressed()
        }

        val room = getSharedPreferences("room",MODE_PRIVATE)
        // A missing key gives a one-space string, which still reaches loadUrl below.
        val url = room.getString("urlPayment"," ")

        val webView = findViewById<WebView>(R.id.wvPayment)
        webView.settings.javaScriptEnabled = true

        // Only pages of the payment site itself stay in this WebView (and so reach the bridge);
        // any other address is handed to the system
        val paymentSite = Uri.parse(url).run { "$scheme://$authority" }
        // Returns true for every link, so the WebView never navigates on its own. Scheme and
        // authority, including any port, must both equal paymentSite, so an http link to the same
        // host still leaves the WebView. Non-matching links that no app can open are silently
        // dropped.
        webView.webViewClient =object: WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                url?.let {
                    if (Uri.parse(it).run { "$scheme://$authority" } == paymentSite) {
                        view?.loadUrl(it)
                    } else try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                return true
            }
        }
        url?.let {
            webView.loadUrl(it)
        }
        // Page scripts call DipMobile.postMessage(json) to reach WebAppInterface, which gets this
        // activity as its Context.
        webView.addJavascriptInterface(WebAppInterface(this), "DipMobile")

        btnBackHome.visibility = View.VISIBLE
        btnBackHome.setOnClickListener {
            goToHome()
        }

    }

    /**
     * Ok starts MainActivity in a cleared new task, removing this screen and everything below it
     * in the task; Cancel only closes the dialog.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Confirmation")
            .setIcon(R.mipmap.ic_dip)
            .setMessage("Are you sure want to back to the menu?")
            .setCancelable(false)
            .setPositiveButton("Ok") { _, _ ->
                val intent = Intent(this, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
        builder.create().show()
    }

    fun goToHome() {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
    }

    /**
     * The dialog stays up until loadingOff is called.
     */
    fun loadingOn() {
        progressDialog?.setMessage("Waiting for Payment...")
        progressDialog?.show()
    }

    fun loadingOff() {
        progressDialog?.dismiss()
    }
}
