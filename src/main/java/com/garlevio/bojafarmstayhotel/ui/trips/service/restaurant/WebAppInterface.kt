/*
 * Receives JSON messages from script on a web page and acts on their "act" field. "copy" puts the
 * "data" text on the clipboard and shows a toast, "redirect" opens "data" as an address in another
 * app, and any other value does nothing.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.restaurant

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.widget.Toast

import org.json.JSONException

/** Instantiate the interface and set the context */
class WebAppInterface(private val mContext: Context) {

    /** Handle a message posted from the web page */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun postMessage(json: String) {

        // Throws JSONException for text that is not a JSON object; a missing "act" or "data" key
        // becomes an empty string.
        val message = Message(json)

        System.out.println(message.act)

        System.out.println(message.data)

        if (message.act == "copy") {
            val data = message.data
            if (data != null) {
                copyTextToClipboard(data)
            }
        } else if (message.act == "redirect") {
            val uri = Uri.parse(message.data)
            // ACTION_VIEW lets the system pick the handler, such as a browser for an https
            // address.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            mContext.startActivity(intent)
        }

    }

    private fun copyTextToClipboard(textToCopy: String) {
        val  clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", textToCopy)
        clipboard.setPrimaryClip(clip)

        // Show a toast to indicate that the text has been copied
        Toast.makeText(mContext, "Text copied to clipboard", Toast.LENGTH_LONG).show()
    }
}
