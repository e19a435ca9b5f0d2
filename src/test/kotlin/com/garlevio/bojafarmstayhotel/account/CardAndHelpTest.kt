/*
 * Checks the member card's QR image, decoded back to the guest's user id, and the Help Center's
 * web page, its timed wait dialog and both back buttons.
 */
package com.garlevio.bojafarmstayhotel.account

import android.app.ProgressDialog
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.ui.account.cardmember.CardMemberActivity
import com.garlevio.bojafarmstayhotel.ui.account.helpcenter.HelpCenterActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class CardAndHelpTest : AccountTest() {

    @Test
    fun memberCardShowsTheUserIdAsQrCode() {
        val user = guest()
        signIn(user)
        val card = Robolectric.buildActivity(CardMemberActivity::class.java).setup().get()
        // The QR code is set as a BitmapDrawable, so its bitmap can be read.
        val bitmap = (card.findViewById<ImageView>(R.id.qrCode).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // ZXing reads the ARGB pixels as luminance, binarizes them and decodes the QR code.
        val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals(user.userId, qr.text)
        card.findViewById<View>(R.id.btnBackCardMember).performClick()
        assertTrue(card.isFinishing)
    }

    @Test
    fun helpCenterLoadsItsPage() {
        val help = Robolectric.buildActivity(HelpCenterActivity::class.java).setup().get()
        // The page is the helpCenterUrl that AppTest sets, under the backend's address.
        assertEquals(backend.url + "helpcenter/knowledgecenter", shadowOf(help.findViewById<WebView>(R.id.wvHelpCenter)).lastLoadedUrl)
        assertTrue(shown().single() is ProgressDialog)       // the page's wait, dismissed after 5 s
        // Six seconds pass the five-second wait, so the dialog is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(shown().isEmpty())
        help.findViewById<View>(R.id.btnBackHelp).performClick()
        assertTrue(help.isFinishing)
    }

    @Test
    fun helpCenterClosedWithinItsWaitTakesItsDialogAlong() {
        // The activity is destroyed right away, well before its five-second wait ends.
        Robolectric.buildActivity(HelpCenterActivity::class.java).setup().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Two seconds later no dialog shows: destroying the screen dismissed it before its timer
        // ran out.
        assertTrue(shown().isEmpty())
    }
}
