/*
 * Tests the guest's service requests: the My Request list grouped by room and day, a request's
 * detail with its amounts and pay button, the empty and not-found cases, and the call screen.
 * Setup uses ServiceTestBase helpers such as checkedInGuest and openRequest, and extra orders are
 * added straight to backend.services.orders. The list hands a chosen order to the detail screen
 * through the kodeOrder key in the "DetailMyRequest" preferences. Tests also set that key by hand
 * to open a detail directly.
 */
package com.garlevio.bojafarmstayhotel.service

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.myrequest.DataModel
import com.garlevio.bojafarmstayhotel.model.myrequest.PayloadMyRequestResponse
import com.garlevio.bojafarmstayhotel.stubs.ServiceState
import com.garlevio.bojafarmstayhotel.stubs.serviceRoutes
import com.garlevio.bojafarmstayhotel.ui.adapter.ListDataMyRequestAdapter
import com.garlevio.bojafarmstayhotel.ui.adapter.ListItemFoodMyRequestAdapter
import com.garlevio.bojafarmstayhotel.ui.adapter.ListMyRequestAdapter
import com.garlevio.bojafarmstayhotel.ui.trips.active.paynow.PayNowWebViewActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.callus.CallUsActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.myrequest.DetailRequestActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.myrequest.MyRequestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "w411dp-h1400dp")
class MyRequestTest : ServiceTestBase() {

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun myRequestsListTheGuestsOrdersAndOpenTheirDetail() {
        checkedInGuest()
        openRequest("ORD1001")
        val list = Robolectric.buildActivity(MyRequestActivity::class.java).setup().get()
        waitFor("the requests") { shows(list, "Farm Kitchen") }
        val texts = visibleTexts(list)
        // The filter keeps only the four expected texts in screen order: room, day, category, then
        // status.
        assertEquals(listOf("101", "01 Jan 2030", "Farm Kitchen", "Waiting Payment"),
            texts.filter { it in listOf("101", "01 Jan 2030", "Farm Kitchen", "Waiting Payment") })
        // The status badge's text can be read on its fill.
        val badge = viewWith(list.window.decorView, "Waiting Payment") as TextView
        val fill = Color.luminance((badge.background as GradientDrawable).color!!.defaultColor)
        val ink = Color.luminance(badge.currentTextColor)
        // This is the WCAG contrast ratio, (lighter + 0.05) / (darker + 0.05) over the two
        // relative luminances, which must reach 4.5, the level for normal text.
        assertTrue((maxOf(fill, ink) + 0.05) / (minOf(fill, ink) + 0.05) >= 4.5)

        rowWith(list.window.decorView, "Farm Kitchen")!!.performClick()
        // Tapping the row saves the order code for the detail screen and starts it, and that
        // started intent is replayed below.
        assertEquals("ORD1001", pref("DetailMyRequest", "kodeOrder"))
        val detail = Robolectric.buildActivity(DetailRequestActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        waitFor("the request's detail") { text(detail, R.id.txtStatus) == "pending" }
        assertEquals("101", text(detail, R.id.txtRoomNumber))
        assertEquals("880810000001", text(detail, R.id.txtVACode))
        // The total is the sum of the three lines above it: 45,000 + 2,250 + 5,198 = 52,448.
        assertEquals(listOf("Rp. 45,000.-", "Rp. 2,250.-", "Rp. 5,198.-", "Rp. 52,448.-"),
            listOf(R.id.txtSubtotal, R.id.txtTotalService, R.id.txtTotalTax, R.id.txtTotalAmount).map { text(detail, it) })
        assertEquals(true, shows(detail, "Nasi Goreng Kampung (x1)"))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.btnPayNow).visibility)
        detail.click(R.id.btnPayNow)
        assertEquals(PayNowWebViewActivity::class.java.name, shadowOf(detail).nextStartedActivity.component?.className)
    }

    @Test
    fun eachRoomAndDayListsItsOwnRequests() {
        checkedInGuest()
        openRequest("ORD1001")
        for ((kode, room, kategori, date) in listOf(listOf("ORD1002", "102", "Farm Kitchen", "02 Jan 2030"), listOf("ORD1003", "101", "Coffee Corner", "03 Jan 2030")))
            // Each added order's amounts add up (15,000 + 1,650 = 16,650). ORD1002 goes to room
            // 102 and ORD1003 to room 101 on a new day, so room 101 ends up with two days and room
            // 102 with one.
            backend.services.orders += ServiceState.Order(kode, guest.userId, "BK1-1", "1", room, kategori,
                listOf(ServiceState.OrderLine("K1", "Kopi Tubruk", 1, 15000)), 15000, 0, 1650, 0, 16650, "880810000002", "2030-01-01 10:00:00", date)
        val list = Robolectric.buildActivity(MyRequestActivity::class.java).setup().get()
        waitFor("the requests") { shows(list, "102") }
        // Each room row holds a nested list of days, and each day row holds a nested list of
        // orders by kategori.
        fun days(room: String) = rowWith(list.window.decorView, room)!!.findViewById<RecyclerView>(R.id.rvDataMyRequest)
        fun dates(room: String) = (days(room).adapter as ListDataMyRequestAdapter).listDataMyRequest.map { it.date }
        assertEquals(listOf("01 Jan 2030", "03 Jan 2030"), dates("101"))
        assertEquals(listOf("02 Jan 2030"), dates("102"))
        val room101 = days("101")
        assertEquals(listOf(listOf("Farm Kitchen"), listOf("Coffee Corner")), (0 until room101.childCount).map { i ->
            (room101.getChildAt(i).findViewById<RecyclerView>(R.id.rvItemFood).adapter as ListItemFoodMyRequestAdapter).listItemFood.map { it.kategori } })
        // A recycled row rebound to a room or day without requests shows none of the previous one's.
        val rooms = (rowWith(list.window.decorView, "101")!!.parent as RecyclerView).adapter as ListMyRequestAdapter
        // With rooms 101 and 102 already listed, the appended empty entry sits at index 2, and
        // binding one holder to row 0 and then row 2 plays out a recycle.
        rooms.listMyRequest += PayloadMyRequestResponse()
        val roomRow = rooms.onCreateViewHolder(room101, 0).also { rooms.onBindViewHolder(it, 0); rooms.onBindViewHolder(it, 2) }
        val dayList = room101.adapter as ListDataMyRequestAdapter
        // Room 101 has two days, so the empty DataModel also lands at index 2.
        dayList.listDataMyRequest += DataModel()
        val dayRow = dayList.onCreateViewHolder(room101, 0).also { dayList.onBindViewHolder(it, 0); dayList.onBindViewHolder(it, 2) }
        assertEquals(listOf(null, null), listOf(roomRow.rvDataMyRequest.adapter, dayRow.rvItemFood.adapter))
    }

    @Test
    fun aRequestWithoutVoucherHidesTheVoucherRow() {
        checkedInGuest()
        // This answer has a null voucher, so the detail must hide its voucher row while still
        // showing the total.
        backend.route("getDetailRequest") { """{"status":{"statusCode":"000","statusDesc":"Success"},"payload":{"roomNumber":"101","status":"paid",
            "subtotal":"45000","voucher":null,"totalTax":"5198","totalService":"2250","total":"52448","paymentType":"va"}}""" }
        try {
            prefs("DetailMyRequest").edit().putString("kodeOrder", "ORD1001").commit()
            val detail = Robolectric.buildActivity(DetailRequestActivity::class.java).setup().get()
            waitFor("the request's detail") { text(detail, R.id.txtStatus) == "paid" }
            assertEquals("Rp. 52,448.-", text(detail, R.id.txtTotalAmount))
            assertEquals(View.GONE, detail.findViewById<View>(R.id.llVoucher).visibility)
        } finally {
            // Restores the standard service routes even when an assertion above fails.
            backend.serviceRoutes()
        }
    }

    @Test
    fun noRequestsAndAnUnknownRequestSaySo() {
        checkedInGuest()
        val list = Robolectric.buildActivity(MyRequestActivity::class.java).setup().get()
        waitFor("the empty list") { list.findViewById<View>(R.id.txtNoData).visibility == View.VISIBLE }
        // An unknown order code opens the detail directly and ends in the backend's "Request not
        // found" dialog.
        prefs("DetailMyRequest").edit().putString("kodeOrder", "ORD9999").commit()
        Robolectric.buildActivity(DetailRequestActivity::class.java).setup()
        waitFor("the failure") { dialogText() == "Request not found" }
    }

    @Test
    fun callUsDialsTheHotelsNumber() {
        // With CALL_PHONE granted, the screen dials as soon as it is set up, turning the
        // "numberCall" extra into a tel: Uri.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.CALL_PHONE)
        val screen = Robolectric.buildActivity(CallUsActivity::class.java,
            Intent(context, CallUsActivity::class.java).putExtra("numberCall", "+62215550100")).setup().get()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertEquals("tel:+62215550100", dial.dataString)
    }
}
