package com.garlevio.bojafarmstayhotel.service

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.garlevio.bojafarmstayhotel.R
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
        assertEquals(listOf("101", "01 Jan 2030", "Farm Kitchen", "Waiting Payment"),
            texts.filter { it in listOf("101", "01 Jan 2030", "Farm Kitchen", "Waiting Payment") })
        // The status badge's text can be read on its fill.
        val badge = viewWith(list.window.decorView, "Waiting Payment") as TextView
        val fill = Color.luminance((badge.background as GradientDrawable).color!!.defaultColor)
        val ink = Color.luminance(badge.currentTextColor)
        assertTrue((maxOf(fill, ink) + 0.05) / (minOf(fill, ink) + 0.05) >= 4.5)

        rowWith(list.window.decorView, "Farm Kitchen")!!.performClick()
        assertEquals("ORD1001", pref("DetailMyRequest", "kodeOrder"))
        val detail = Robolectric.buildActivity(DetailRequestActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        waitFor("the request's detail") { text(detail, R.id.txtStatus) == "pending" }
        assertEquals("101", text(detail, R.id.txtRoomNumber))
        assertEquals("880810000001", text(detail, R.id.txtVACode))
        assertEquals(listOf("Rp. 45,000.-", "Rp. 2,250.-", "Rp. 5,198.-", "Rp. 52,448.-"),
            listOf(R.id.txtSubtotal, R.id.txtTotalService, R.id.txtTotalTax, R.id.txtTotalAmount).map { text(detail, it) })
        assertEquals(true, shows(detail, "Nasi Goreng Kampung (x1)"))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.btnPayNow).visibility)
        detail.click(R.id.btnPayNow)
        assertEquals(PayNowWebViewActivity::class.java.name, shadowOf(detail).nextStartedActivity.component?.className)
    }

    @Test
    fun noRequestsAndAnUnknownRequestSaySo() {
        checkedInGuest()
        val list = Robolectric.buildActivity(MyRequestActivity::class.java).setup().get()
        waitFor("the empty list") { list.findViewById<View>(R.id.txtNoData).visibility == View.VISIBLE }
        prefs("DetailMyRequest").edit().putString("kodeOrder", "ORD9999").commit()
        Robolectric.buildActivity(DetailRequestActivity::class.java).setup()
        waitFor("the failure") { dialogText() == "Request not found" }
    }

    @Test
    fun callUsDialsTheHotelsNumber() {
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.CALL_PHONE)
        val screen = Robolectric.buildActivity(CallUsActivity::class.java,
            Intent(context, CallUsActivity::class.java).putExtra("numberCall", "+62215550100")).setup().get()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertEquals("tel:+62215550100", dial.dataString)
    }
}
