/*
 * Walks the payment screen in one test. The screen loads urlPayment from the "room" preferences
 * into its WebView. It takes JSON messages from the page through the "DipMobile" bridge: "copy"
 * puts the data on the clipboard with a toast, and "redirect" starts an ACTION_VIEW intent. The
 * checks run in order: URLs under the payment URL stay in the WebView while other sites go to an
 * outside app, a link no app can open shows a toast, and back asks for confirmation before going
 * to MainActivity.
 */
package com.garlevio.bojafarmstayhotel.book

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.garlevio.bojafarmstayhotel.AppTest
import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.ui.book.room.payment.PaymentRoomActivity
import com.garlevio.bojafarmstayhotel.ui.book.room.payment.WebAppInterface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class PaymentRoomTest : AppTest() {

    @Test
    fun paymentPageLoadsItsUrlAndTalksThroughTheBridge() {
        val url = backend.url + "pay/BK12345678"
        // Committed before the activity is built, because the screen reads the URL during setup.
        context.getSharedPreferences("room", Context.MODE_PRIVATE).edit().putString("urlPayment", url).commit()
        val a = Robolectric.buildActivity(PaymentRoomActivity::class.java).setup().get()
        val web = shadowOf(a.findViewById<WebView>(R.id.wvPayment))
        assertEquals(url, web.lastLoadedUrl)

        // What the page does: copy the virtual account number, then open the bank's page.
        val bridge = web.getJavascriptInterface("DipMobile") as WebAppInterface
        // Each message is a JSON object with an "act" naming the action and a "data" value.
        bridge.postMessage("""{"act":"copy","data":"8808123456"}""")
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("8808123456", clip.getItemAt(0).text.toString())
        assertEquals("Text copied to clipboard", ShadowToast.getTextOfLatestToast())
        bridge.postMessage("""{"act":"redirect","data":"${url}/bank"}""")
        val view = shadowOf(a).nextStartedActivity
        // Comparing one pair checks both the action and the target URL in a single assertion.
        assertEquals(Intent.ACTION_VIEW to "$url/bank", view.action to view.dataString)

        // Only the payment site's pages stay in the WebView; another site goes to the browser.
        val page = a.findViewById<WebView>(R.id.wvPayment)
        // This URL starts with the payment URL, so it loads inside the WebView and becomes
        // lastLoadedUrl.
        web.webViewClient.shouldOverrideUrlLoading(page, "$url/status")
        web.webViewClient.shouldOverrideUrlLoading(page, "https://elsewhere.example/pay")
        assertEquals("$url/status", web.lastLoadedUrl)
        assertEquals("https://elsewhere.example/pay", shadowOf(a).nextStartedActivity.dataString)
        // A bank app that is not installed: the page's redirect is refused, no crash.
        shadowOf(a.application).checkActivities(true)
        bridge.postMessage("""{"act":"redirect","data":"bankapp://pay/1"}""")
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast())
        shadowOf(a.application).checkActivities(false)

        // Back asks first.
        a.onBackPressed()
        // Back does not leave at once; it only shows the confirmation dialog.
        assertEquals(null, shadowOf(a).nextStartedActivity)
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Are you sure want to back to the menu?", shadowOf(ask).message.toString())
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work the positive button posted before the next intent is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        // The home button also starts MainActivity.
        a.findViewById<View>(R.id.btnBackHome).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }
}
