package com.garlevio.bojafarmstayhotel.account

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.ui.account.accountactivity.AccountBillsActivity
import com.garlevio.bojafarmstayhotel.stubs.PdfDocumentStandIn
import com.garlevio.bojafarmstayhotel.ui.account.accountactivity.DetailAccountBillsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@Config(shadows = [PdfDocumentStandIn::class])
class BillsTest : AccountTest() {

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun billsListThenDetailWithFolioAndPdf() {
        val user = guest()
        signIn(user)
        stay(user, "1", "$year-01-05", "$year-01-07")
        val last = stay(user, "2", "$year-01-10", "$year-01-12")
        val bills = Robolectric.buildActivity(AccountBillsActivity::class.java).setup().get()
        val list = bills.findViewById<RecyclerView>(R.id.rvAA)
        waitFor("the two stays") { list.adapter?.itemCount == 2 && list.childCount > 0 }
        assertEquals("450", text(bills, R.id.txtPoint))
        assertEquals("4", text(bills, R.id.txtNights))
        assertEquals("Family Cottage", list.getChildAt(0).findViewById<TextView>(R.id.txtRoom).text)

        list.getChildAt(0).performClick()
        assertEquals(last.id.toString(), pref("detailAccountActivity", "id"))
        val next = shadowOf(bills).nextStartedActivity
        assertEquals(DetailAccountBillsActivity::class.java.name, next.component?.className)
        val detail = Robolectric.buildActivity(DetailAccountBillsActivity::class.java, next).setup().get()
        waitFor("the folio") { text(detail, R.id.txtRoomName) == "Family Cottage" }
        assertEquals("Rina Wulandari", text(detail, R.id.txtGuestName))
        assertEquals(last.bookingCode, text(detail, R.id.txtReservationNumber))
        assertEquals("Rp. 2,800,000.-", text(detail, R.id.txtPrice))
        assertEquals("$year-Jan-10", text(detail, R.id.txtCheckIn))
        waitFor("the folio's services") {
            visibleTexts(detail).containsAll(listOf("Follio Number : F-${last.bookingCode}", "Room Charge", "Checkout"))
        }

        detail.findViewById<View>(R.id.btnDownloadPDF).performClick()
        assertEquals("PDF has been downloaded successfully. Do you want to open it?", message())
        val pdf = File(Environment.getExternalStorageDirectory(), detail.filename)
        assertTrue(pdf.name.startsWith("Rina Wulandari "))
        val written = pdf.readText(Charsets.ISO_8859_1)
        assertTrue(written.startsWith("%PDF"))
        listOf("(Rina Wulandari)", "(F-${last.bookingCode})", "(Family Cottage)", "(Room Charge)", "(Rp. 2,800,000.-)")
            .forEach { assertTrue("the PDF shows $it", written.contains(it)) }
        tap(android.R.id.button1)     // "Yes"
        waitFor("the PDF viewer chooser") { shadowOf(detail).peekNextStartedActivity() != null }
        val view = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertEquals("com.garlevio.bojafarmstayhotel.provider", view.data?.authority)
    }

    @Test
    fun billsReportBackendFailures() {
        val user = guest()
        signIn(user)
        stay(user, "1", "$year-01-05", "$year-01-07")
        context.getSharedPreferences("detailAccountActivity", 0).edit().putString("id", "9999").commit()
        Robolectric.buildActivity(DetailAccountBillsActivity::class.java).setup()
        waitMessage("Failed to get detail follio. Please try again")

        backend.tokens.clear()
        Robolectric.buildActivity(AccountBillsActivity::class.java).setup()
        waitMessage("Failed to get point member. Please try again")
    }
}
