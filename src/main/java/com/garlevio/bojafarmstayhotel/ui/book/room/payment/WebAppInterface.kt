/*
 * Receives JSON messages from page scripts through postMessage and parses them with Message. An
 * act of copy puts data on the clipboard and shows a toast. An act of redirect opens data as a URI
 * in an outside app, with a toast if none can. Any other act is only printed.
 */
package com.garlevio.bojafarmstayhotel.ui.book.room.payment

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.widget.Toast

class WebAppInterface(private val mContext: Context) {
    @JavascriptInterface
    fun postMessage(json:String) {
        val messageObject = Message(json)
        println(messageObject.act)
        println(messageObject.data)

        if (messageObject.act == "copy"){
            // optString never returns null, so this runs for every copy message, even with empty
            // data.
            messageObject.data?.let { copyTextToClipboard(it) }
        }else{
            if (messageObject.act == "redirect"){
                val uri: Uri = Uri.parse(messageObject.data)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    mContext.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(mContext, "No app can open this link", Toast.LENGTH_LONG).show()
                }
            }
        }


    }

    /**
     * Replaces the current primary clip with a plain-text clip labelled text.
     */
    private fun copyTextToClipboard(textToCopy: String) {
        val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", textToCopy)
        clipboard.setPrimaryClip(clip)
        // Show a message indicating the text is copied
        Toast.makeText(mContext, "Text copied to clipboard", Toast.LENGTH_LONG).show()
    }
}
