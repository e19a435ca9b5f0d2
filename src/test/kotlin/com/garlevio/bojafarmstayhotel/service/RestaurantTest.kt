/*
 * Robolectric tests of the in-room restaurant: the guest picks dishes on the menu, reviews the
 * order with service, tax and a voucher, then sends it and reaches the payment page, which keeps
 * the hotel's own pages and opens other sites in a browser. Each test signs in a guest with two
 * rooms through the base class and works against the stub backend. The screens share state only
 * through SharedPreferences files such as dataRoom, dataRestoOrder, detailVoucherResto and
 * paynowDetail. Because of that, each next screen is built from the intent the previous one
 * started, and a screen is paused and resumed to make it read the files again.
 */
package com.garlevio.bojafarmstayhotel.service

import android.content.SharedPreferences
import android.widget.TextView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.ui.trips.service.restaurant.DetailOrderRestaurantActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.restaurant.PayNowDetailRestoActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.restaurant.RestaurantActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.restaurant.VoucherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A tall 1400dp screen lets the lists lay out every dish row at once, so rowWith can find rows
 * without scrolling.
 */
@Config(qualifiers = "w411dp-h1400dp")
class RestaurantTest : ServiceTestBase() {

    /** Opens the restaurant for the guest's room 102 and waits until its menu has loaded (both of its loads). */
    private fun openRestaurant(): RestaurantActivity {
        // The restaurant reads the chosen room from dataRoom, so the booking id BK1-2 and room 102
        // must be stored before the screen starts.
        prefs("dataRoom").edit().putString("id", "1").putString("idNumber", "BK1-2").putString("roomNumber", "102").commit()
        var menus = 0
        // Android reports a clear() of a preferences file to listeners with a null key, so this
        // counts how many times the screen wipes dataRestoOrder while loading; waiting for 2 keeps
        // a late wipe from erasing the dishes a test adds next.
        val count = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> if (key == null) menus++ }
        prefs("dataRestoOrder").registerOnSharedPreferenceChangeListener(count)
        val screen = Robolectric.buildActivity(RestaurantActivity::class.java).setup().get()
        waitFor("the menu") { shows(screen, "Farm Burger") && menus == 2 }
        prefs("dataRestoOrder").unregisterOnSharedPreferenceChangeListener(count)
        return screen
    }

    /**
     * The first tap on btnAddItem puts the dish at quantity 1, and each later unit needs
     * btnIncrease; for example, times = 2 is one add and one increase.
     */
    private fun RestaurantActivity.add(item: String, times: Int) {
        val row = rowWith(window.decorView, item)!!
        row.findViewById<android.view.View>(R.id.btnAddItem).performClick()
        repeat(times - 1) { row.findViewById<android.view.View>(R.id.btnIncrease).performClick() }
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun guestOrdersFromTheMenuWithAVoucherAndReachesThePaymentPage() {
        checkedInGuest()
        val menu = openRestaurant()
        // Only the known headers and dish names are kept, so the assertion checks their order:
        // each category header comes before its own dishes.
        assertEquals(listOf("Main Course", "Nasi Goreng Kampung", "Farm Burger", "Drinks", "Fresh Milk"),
            visibleTexts(menu).filter { it in listOf("Main Course", "Nasi Goreng Kampung", "Farm Burger", "Drinks", "Fresh Milk") })
        menu.add("Nasi Goreng Kampung", 2)
        menu.add("Fresh Milk", 1)
        menu.click(R.id.btnOrderNow)
        // The review screen is built from the intent the menu started, so it gets the same extras
        // the app would pass.
        val review = Robolectric.buildActivity(DetailOrderRestaurantActivity::class.java, shadowOf(menu).nextStartedActivity).setup()
        val order = review.get()
        settle()
        // Expected figures: 2 x 45,000 + 20,000 = 110,000; service is 5% (5,500); tax is 10% of
        // 115,500 (11,550); the total is 127,050.
        assertEquals("Rp. 110,000", text(order, R.id.txtSubtotal))
        assertEquals("Rp. 5,500", text(order, R.id.txtTotalService))
        assertEquals("Rp. 11,550", text(order, R.id.txtTotalTax))
        assertEquals("Rp. 127,050", text(order, R.id.txtTotal))
        // One more milk on the review screen updates the totals.
        rowWith(order.window.decorView, "Fresh Milk")!!.findViewById<android.view.View>(R.id.iconPlusItem).performClick()
        assertEquals("Rp. 130,000", text(order, R.id.txtSubtotal))

        order.click(R.id.btnVoucher)
        // The voucher screen gets the current subtotal through detailVoucherResto, here 130,000
        // after the extra milk.
        assertEquals("130000", pref("detailVoucherResto", "total"))
        val vouchers = Robolectric.buildActivity(VoucherActivity::class.java, shadowOf(order).nextStartedActivity).setup().get()
        waitFor("the vouchers") { shows(vouchers, "HEMAT20K") }
        rowWith(vouchers.window.decorView, "HEMAT20K")!!.performClick()
        // HEMAT20K is refused because 130,000 is below its 150,000 minimum, and then FARM10 is
        // tried on the same screen.
        waitFor("the voucher check") { shows(vouchers, "Minimum order for this voucher is Rp 150000") }
        rowWith(vouchers.window.decorView, "FARM10")!!.performClick()
        waitFor("the voucher check") { shows(vouchers, "Voucher FARM10 applied") }
        vouchers.click(R.id.btnVoucher)
        assertEquals("13000", pref("detailVoucherResto", "totalDiskon"))
        // The review reads the applied voucher from preferences only when it resumes, hence the
        // pause and resume.
        review.pause().resume()
        assertEquals("Rp. 13,000", text(order, R.id.txtDiskon))
        // 130,000 − 13,000 = 117,000; plus 5% service (5,850) gives 122,850; plus 10% tax (12,285)
        // gives 135,135.
        assertEquals("Rp. 135,135", text(order, R.id.txtTotal))

        // Pay Now needs delivery information, and tvComplete1 supplies it.
        order.click(R.id.tvComplete1)
        order.click(R.id.btnPayNow)
        // The order is created on the backend without blocking the main thread, so the started
        // activity only shows up after the reply is handled.
        waitFor("the payment page") { shadowOf(order).peekNextStartedActivity() != null }
        assertEquals(PayNowDetailRestoActivity::class.java.name, shadowOf(order).nextStartedActivity.component?.className)
        val saved = backend.services.orders.single()
        // The payment page address is the backend's pay/ path plus the stored order code.
        assertEquals(backend.url + "pay/" + saved.kodeOrder, pref("paynowDetail", "webView"))
        assertEquals(listOf("Nasi Goreng Kampung x2", "Fresh Milk x2"), saved.lines.map { "${it.name} x${it.qty}" })
        assertEquals(listOf("102", "pending", 13000L, 135135L), listOf(saved.roomNumber, saved.status, saved.voucher, saved.total))

        // Changing a dish drops the voucher for good: coming back to the screen does not bring it back.
        rowWith(order.window.decorView, "Fresh Milk")!!.findViewById<android.view.View>(R.id.iconPlusItem).performClick()
        review.pause().resume()
        assertEquals(android.view.View.GONE, order.findViewById<android.view.View>(R.id.llDiscount).visibility)
        // With three milks and no voucher: 150,000 + 7,500 service = 157,500; plus 15,750 tax
        // gives 173,250.
        assertEquals("Rp. 173,250", text(order, R.id.txtTotal))
    }

    @Test
    fun menuRowsBoundAgainKeepTheirOwnDishesAndADishWithoutPhotoShows() {
        checkedInGuest()
        // With item 1 of the first category set to have no photo, the row for that dish must still
        // bind.
        backend.services.restaurants[0].categories[0].items[1].photo = false
        val menu = openRestaurant()
        menu.add("Farm Burger", 1)
        // The rows are bound again, as when the list recycles them.
        val dishes = rowWith(menu.window.decorView, "Farm Burger")!!.parent as androidx.recyclerview.widget.RecyclerView
        // A full rebind makes every visible row go through binding again, as recycling does, which
        // is the case under test.
        dishes.adapter!!.notifyDataSetChanged()
        settle()
        assertEquals(listOf("Nasi Goreng Kampung", "Farm Burger"),
            (0 until dishes.childCount).map { dishes.getChildAt(it).findViewById<TextView>(R.id.txtName).text.toString() })
        // The rebound row shows the stored quantity, and + raises that dish's own stored slot.
        val burger = rowWith(menu.window.decorView, "Farm Burger")!!
        assertEquals("1", burger.findViewById<TextView>(R.id.txtQty).text.toString())
        burger.findViewById<android.view.View>(R.id.btnIncrease).performClick()
        // The burger is the only dish chosen, so it holds slot 0 and dataSize is 1; the + raised
        // its stored quantity from 1 to 2.
        assertEquals(listOf("1", "Farm Burger", "2"), listOf(prefs("dataRestoOrder").getString("dataSize", null),
            prefs("dataRestoOrder").getString("itemName0", null), prefs("dataRestoOrder").getString("itemQuantity0", null)))
    }

    @Test
    fun leavingTheReviewWhileTheOrderIsSentOpensNoPaymentPage() {
        checkedInGuest()
        val menu = openRestaurant()
        menu.add("Farm Burger", 1)
        menu.click(R.id.btnOrderNow)
        val review = Robolectric.buildActivity(DetailOrderRestaurantActivity::class.java, shadowOf(menu).nextStartedActivity).setup()
        // The backend holds createOrder until release, so the screen is destroyed while its
        // request is still pending.
        backend.hold("createOrder")
        review.get().click(R.id.tvComplete2)
        review.get().click(R.id.btnPayNow)
        review.pause().stop().destroy()
        backend.release()
        // The screen's call was cancelled with it, so the answer may never come.
        runCatching { waitFor("the order's answer", 3) { "createOrder" in backend.served } }
        // Real sleeps give the network thread time to deliver a late reply, and settle runs any
        // callback it posts, so a wrongly started page or dialog would show.
        repeat(10) { Thread.sleep(30); settle() }
        assertNull(shadowOf(review.get()).nextStartedActivity)
        assertNull(dialogText())
    }

    @Test
    fun thePaymentPageOpensOtherSitesInTheBrowser() {
        val page = backend.url + "pay/ORD1001"
        prefs("paynowDetail").edit().putString("webView", page).commit()
        val pay = Robolectric.buildActivity(PayNowDetailRestoActivity::class.java).setup().get()
        val web = pay.findViewById<android.webkit.WebView>(R.id.wvPayment)
        // An address under the payment page stays inside the WebView, while another site must be
        // handed to the browser.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "$page/status")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://bank.example/help")
        assertEquals("$page/status", shadowOf(web).lastLoadedUrl)
        val browser = shadowOf(pay).nextStartedActivity
        assertEquals(listOf(android.content.Intent.ACTION_VIEW, "https://bank.example/help"), listOf(browser.action, browser.dataString))
    }

    @Test
    fun emptyChoicesAndFailuresSaySo() {
        checkedInGuest()
        val menu = openRestaurant()
        menu.click(R.id.btnOrderNow)
        settle()
        assertEquals("Please choose some item first", dialogText())
        dismissDialog()

        menu.add("Farm Burger", 1)
        menu.click(R.id.btnOrderNow)
        val order = Robolectric.buildActivity(DetailOrderRestaurantActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        order.click(R.id.btnPayNow)
        settle()
        // Without tvComplete1 or tvComplete2 tapped, Pay Now refuses before anything is sent.
        assertEquals("Please Add Delivery Information", dialogText())
        dismissDialog()

        order.click(R.id.btnVoucher)
        val vouchers = Robolectric.buildActivity(VoucherActivity::class.java, shadowOf(order).nextStartedActivity).setup().get()
        // Confirming with no code typed is expected to show the empty-code dialog, not a backend
        // call.
        vouchers.click(R.id.btnVoucher)
        settle()
        assertEquals("Voucher code is empty", dialogText())
        dismissDialog()

        // The guest checked out meanwhile: the backend refuses the order.
        backend.bookings.single().status = "history"
        order.click(R.id.tvComplete2)
        order.click(R.id.btnPayNow)
        waitFor("the failure") { dialogText() == "Failed to create order. Please try again" }
        assertNull(shadowOf(order).nextStartedActivity)
        // The refused order leaves no stored order and no payment page.
        assertEquals(0, backend.services.orders.size)

        // Lowered to 0, the dish leaves the review.
        dismissDialog()
        // At quantity 1, minus removes the dish; with nothing left, every total is expected to
        // drop to Rp. 0.
        rowWith(order.window.decorView, "Farm Burger")!!.findViewById<android.view.View>(R.id.btnMinusItem).performClick()
        settle()
        assertNull(rowWith(order.window.decorView, "Farm Burger"))
        assertEquals("Rp. 0", text(order, R.id.txtSubtotal))
        assertEquals("Rp. 0", text(order, R.id.txtTotal))
    }
}
