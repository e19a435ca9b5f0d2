/*
 * Checks the Account Bills list and its folio detail against the backend: points and nights, the
 * row that opens the detail, the folio's services, the written PDF and the viewer it opens, error
 * dialogs for unknown bills or sessions, answers with null or empty parts, rows bound again
 * without mixing services, and no dialog once the screen is gone.
 */
package com.garlevio.bojafarmstayhotel.account

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.ui.account.accountactivity.AccountBillsActivity
import com.garlevio.bojafarmstayhotel.stubs.PdfDocumentStandIn
import com.garlevio.bojafarmstayhotel.stubs.accountRoutes
import com.garlevio.bojafarmstayhotel.ui.account.accountactivity.DetailAccountBillsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * Every test here runs with PdfDocumentStandIn registered as a Robolectric shadow.
 */
@Config(shadows = [PdfDocumentStandIn::class])
class BillsTest : AccountTest() {

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Walks depth first and collects the text of every TextView leaf, whether it is shown or not.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    /** Makes the backend answer [route] with [payload] (JSON text, nulls kept) until the account routes are put back. */
    private fun answer(route: String, payload: String) =
        backend.route(route) { """{"status":{"statusCode":"000","statusDesc":"Success"},"payload":$payload}""" }

    @Test
    fun billsListThenDetailWithFolioAndPdf() {
        val user = guest()
        signIn(user)
        stay(user, "1", "$year-01-05", "$year-01-07")
        // The second stay, room 2 for 2 nights at 2,800,000 in all, is the one the detail checks.
        val last = stay(user, "2", "$year-01-10", "$year-01-12")
        val bills = Robolectric.buildActivity(AccountBillsActivity::class.java).setup().get()
        val list = bills.findViewById<RecyclerView>(R.id.rvAA)
        // Waits for both stays in the adapter and at least one laid-out row.
        waitFor("the two stays") { list.adapter?.itemCount == 2 && list.childCount > 0 }
        assertEquals("450", text(bills, R.id.txtPoint))
        assertEquals("4", text(bills, R.id.txtNights))
        // The top row is the later stay, since clicking it below stores last.id.
        assertEquals("Family Cottage", list.getChildAt(0).findViewById<TextView>(R.id.txtRoom).text)

        list.getChildAt(0).performClick()
        // The row click stores the bill's id in the detailAccountActivity preferences, where the
        // detail screen reads it.
        assertEquals(last.id.toString(), pref("detailAccountActivity", "id"))
        val next = shadowOf(bills).nextStartedActivity
        assertEquals(DetailAccountBillsActivity::class.java.name, next.component?.className)
        // Robolectric does not start the next activity itself, so the detail is built from the
        // started intent.
        val detail = Robolectric.buildActivity(DetailAccountBillsActivity::class.java, next).setup().get()
        waitFor("the folio") { text(detail, R.id.txtRoomName) == "Family Cottage" }
        assertEquals("Rina Wulandari", text(detail, R.id.txtGuestName))
        assertEquals(last.bookingCode, text(detail, R.id.txtReservationNumber))
        // The total is shown with comma groups, between "Rp. " and ".-".
        assertEquals("Rp. 2,800,000.-", text(detail, R.id.txtPrice))
        assertEquals("$year-Jan-10", text(detail, R.id.txtCheckIn))
        waitFor("the folio's services") {
            // The folio number is "F-" followed by the booking code.
            visibleTexts(detail).containsAll(listOf("Follio Number : F-${last.bookingCode}", "Room Charge", "Checkout"))
        }

        detail.findViewById<View>(R.id.btnDownloadPDF).performClick()
        assertEquals("PDF has been downloaded successfully. Do you want to open it?", message())
        // detail.filename names the file written under external storage; it starts with the
        // guest's name and a space.
        val pdf = File(Environment.getExternalStorageDirectory(), detail.filename)
        assertTrue(pdf.name.startsWith("Rina Wulandari "))
        // ISO-8859-1 maps each byte to one character, so the raw PDF text, with its strings in
        // parentheses, can be searched.
        val written = pdf.readText(Charsets.ISO_8859_1)
        assertTrue(written.startsWith("%PDF"))
        listOf("(Rina Wulandari)", "(F-${last.bookingCode})", "(Family Cottage)", "(Room Charge)", "(Rp. 2,800,000.-)")
            .forEach { assertTrue("the PDF shows $it", written.contains(it)) }
        tap(android.R.id.button1)     // "Yes"
        // The Yes button starts a chooser; peek leaves it queued, and its EXTRA_INTENT holds the
        // view intent with the PDF's provider URI.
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
        // The id must be in the preferences before the screen is built; with id 9999 the folio
        // request ends in the error dialog.
        context.getSharedPreferences("detailAccountActivity", 0).edit().putString("id", "9999").commit()
        Robolectric.buildActivity(DetailAccountBillsActivity::class.java).setup()
        waitMessage("Failed to get detail follio. Please try again")

        // Without a known token, the points request fails as well.
        backend.tokens.clear()
        Robolectric.buildActivity(AccountBillsActivity::class.java).setup()
        waitMessage("Failed to get point member. Please try again")
    }

    @Test
    fun billsShowAnswersThatLackSomeParts() {
        signIn(guest())
        context.getSharedPreferences("detailAccountActivity", 0).edit().putString("id", "1").commit()
        // The points answer has a null poinMember but totals of 120 and 3, which the screen still
        // shows.
        answer("getAccountActivity", """{"poinMember":null,"totalPoin":120,"nightThisYear":3,"accountActivity":[]}""")
        // No transactions, a null deposit and a null check-in date: the detail shows the room name
        // and the "There is no transaction" message.
        answer("getDetailAA", """{"room":"Garden Suite","price":1900000,"roomRate":1900000,"totalDeposite":null,"checkinDate":null,"transaction":[]}""")
        try {
            val bills = Robolectric.buildActivity(AccountBillsActivity::class.java).setup().get()
            waitFor("the points") { text(bills, R.id.txtPoint) == "120" && text(bills, R.id.txtNights) == "3" }
            val detail = Robolectric.buildActivity(DetailAccountBillsActivity::class.java).setup().get()
            waitMessage("There is no transaction")
            assertEquals("Garden Suite", text(detail, R.id.txtRoomName))
        } finally {
            // Puts the account routes back even when an assertion fails.
            backend.accountRoutes()
        }
    }

    @Test
    fun folioRowsKeepTheirOwnServicesWhenBoundAgain() {
        signIn(guest())
        context.getSharedPreferences("detailAccountActivity", 0).edit().putString("id", "1").commit()
        // Builds one service's JSON, with a one-item serviceDetails list only when a detail is
        // given.
        fun service(name: String, ref: String, detail: String?) =
            """{"serviceName":"$name","reffNo":"$ref","net":50000,"cdate":"$year-01-10 14:00:00"""" +
                (detail?.let { ""","serviceDetails":[{"serviceName":"$it","pricePerUnit":50000,"quantity":1,"net":50000}]""" } ?: "") + "}"
        // Folio F-1 holds Room Charge (with Cottage night) and Checkout; F-2 holds only Laundry
        // (with Shirt).
        answer("getDetailAA", """{"room":"Family Cottage","price":150000,"roomRate":150000,"checkinDate":"$year-Jan-10","checkoutDate":"$year-Jan-11",
            "transaction":[{"billNo":"F-1","guestServices":[${service("Room Charge", "R1", "Cottage night")},${service("Checkout", "R2", null)}]},
            {"billNo":"F-2","guestServices":[${service("Laundry", "R3", "Shirt")}]}]}""")
        try {
            val detail = Robolectric.buildActivity(DetailAccountBillsActivity::class.java).setup().get()
            val list = detail.findViewById<RecyclerView>(R.id.rvTranscation)
            // The second row showing Shirt means both folios are bound with their details.
            waitFor("the two folios") { list.childCount == 2 && "Shirt" in texts(list.getChildAt(1)) }
            list.adapter!!.notifyDataSetChanged()        // every row is bound again
            // Each poll advances the main looper 50 ms, until no layout is pending.
            waitFor("the folios bound again") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); !list.isLayoutRequested && list.childCount == 2 }
            val first = texts(list.getChildAt(0))
            assertTrue(first.containsAll(listOf("Follio Number : F-1", "Room Charge", "Cottage night", "Checkout")))
            assertFalse(first.contains("Laundry") || first.contains("Shirt"))
            // F-1's two services plus F-2's one make 3, and the rebind leaves the count at 3.
            assertEquals("3", pref("dataTransactionDownload", "dataSize"))      // each service once in the PDF
        } finally {
            backend.accountRoutes()
        }
    }

    @Test
    fun billsLeftWhileTheirRequestIsPendingShowNoDialogLater() {
        signIn(guest())
        // The backend keeps its answer to getAccountActivity until release.
        backend.hold("getAccountActivity")
        val bills = Robolectric.buildActivity(AccountBillsActivity::class.java).setup()
        backend.tokens.clear()              // the late answer is a failure, which has its dialog
        // The screen is destroyed while its request is still held.
        bills.pause().stop().destroy()
        backend.release()
        waitFor("the answer") { "getAccountActivity" in backend.served }
        // Gives the app's IO thread time to post its result before the looper runs it.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown().isEmpty())
    }
}
