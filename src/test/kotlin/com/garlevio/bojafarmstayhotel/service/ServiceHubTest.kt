/*
 * Tests for the services hub. The Services tab fragment and the ServiceTripsActivity screen both
 * load the guest's rooms, count open requests, fetch the front desk's number and open one screen
 * per tile. A room picked from the popup menu is stored in dataRoom, where the restaurant and
 * bedding screens read it. The backend's PMS version decides which tiles show at all. Calls to the
 * front desk place a call when CALL_PHONE is granted and open the dialer otherwise.
 */
package com.garlevio.bojafarmstayhotel.service

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.stubs.ServiceState
import com.garlevio.bojafarmstayhotel.ui.trips.service.ServiceTripsActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.ServiceTripsFragment
import com.garlevio.bojafarmstayhotel.ui.trips.service.bedding.BeddingActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.callus.CallUsActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.restaurant.RestaurantActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.wifi.WifiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

class ServiceHubTest : ServiceTestBase() {

    /**
     * CALL_PHONE is granted first, and the fragment is added with commitNow so its views exist as
     * soon as this returns.
     */
    private fun hostFragment(): AppCompatActivity {
        grantCall()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ServiceTripsFragment()).commitNow()
        return host
    }

    private fun pickRoom(host: AppCompatActivity, index: Int) {
        host.click(R.id.rlHeader2)
        // The room list is a PopupMenu, so the latest one shown is fetched and its listener is
        // called directly.
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(index))
        popup.dismiss() // as a tap on the item closes the menu
    }

    private fun grantCall() = shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.CALL_PHONE)

    @Test
    fun servicesTabShowsTheGuestsRoomsAndOpensEachTile() {
        checkedInGuest()
        // Only ORD1 is still pending; ORD2 is Complete, so the counter is expected to show 1.
        openRequest("ORD1"); openRequest("ORD2", "Complete")
        val host = hostFragment()
        val total = host.findViewById<TextView>(R.id.txtTotalRequest)
        waitFor("the open-request counter") { total.text == "1" }

        // The Wi-Fi tile opens once the guest's rooms have arrived.
        waitFor("the Wi-Fi tile") { host.click(R.id.rlWifi); shadowOf(host).nextStartedActivity?.component?.className == WifiActivity::class.java.name }
        // Other tiles need a room picked first.
        host.click(R.id.rlRestaurant)
        assertNull(shadowOf(host).nextStartedActivity)

        // Item 1 of the popup is room 102, since the rooms are listed as 101, 102.
        pickRoom(host, 1)
        assertEquals("102", host.findViewById<TextView>(R.id.txtRoomNumber).text.toString())
        host.click(R.id.rlRestaurant)
        assertEquals(RestaurantActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
        // Picking a room stores its booking id and number, which the restaurant screen then reads.
        assertEquals("BK1-2", pref("dataRoom", "idNumber"))
        assertEquals("102", pref("dataRoom", "roomNumber"))

        host.click(R.id.rlBedding)
        assertEquals(BeddingActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
        assertEquals("102", pref("dataRoom", "RoomNumber"))

        // Spa is not wired to a screen and only shows the maintenance dialog.
        host.click(R.id.rlSpa)
        settle()
        assertEquals("Sorry, this feature Under Maintenance", dialogText())
        dismissDialog()

        host.click(R.id.rlCall)
        val call = shadowOf(host).nextStartedActivity
        assertEquals(CallUsActivity::class.java.name, call.component?.className)
        // The number shown is the front desk's, as fetched from the backend.
        assertEquals("+62215550100", call.getStringExtra("numberCall"))
    }

    @Test
    fun withoutAPmsTheRoomServicesAreHiddenAndWithoutARoomWifiStaysShut() {
        // With no PMS version the room-service row and My Request are hidden, and clearing the
        // bookings leaves the guest with no room.
        backend.services.pmsVersion = null
        checkedInGuest(); backend.bookings.clear()
        val host = hostFragment()
        waitFor("the PMS mode") { host.findViewById<View>(R.id.llRowServices).visibility == View.GONE }
        assertEquals(View.GONE, host.findViewById<View>(R.id.btnMyRequest).visibility)
        assertEquals(View.INVISIBLE, host.findViewById<View>(R.id.rlBedding).visibility)
        settle()
        host.click(R.id.rlWifi)
        // Without a room, Wi-Fi opens nothing.
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun tripServicesScreenCountsTheRoomsRequestsAndDials() {
        grantCall()
        checkedInGuest()
        openRequest("ORD1")
        prefs("service").edit().putString("RoomNumber", "101").commit()
        val screen = Robolectric.buildActivity(ServiceTripsActivity::class.java).setup().get()
        val total = screen.findViewById<TextView>(R.id.txtTotalRequest)
        // The screen restores the room stored under service/RoomNumber, and booking BK1-1 belongs
        // to room 101.
        waitFor("the guest's rooms") { settle(); screen.idNumber == "BK1-1" }
        screen.click(R.id.txtRoomNumber)
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(listOf("101", "102"), (0 until popup.menu.size()).map { popup.menu.getItem(it).title.toString() })
        // A request of another of the guest's rooms does not count for room 101.
        backend.services.orders += ServiceState.Order("ORD2", guest.userId, "BK2-1", "2", "201", "Farm Kitchen", listOf(),
            0, 0, 0, 0, 0, "880810000002", "2030-01-01 10:00:00", "01 Jan 2030")
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        popup.dismiss() // as a tap on the item closes the menu
        waitFor("the request counter") { total.text == "1" }

        // The call only works after the number has loaded.
        waitFor("the front desk's number") { screen.numberCall == "+62215550100" }
        screen.click(R.id.rlCall)
        val dial = shadowOf(screen).nextStartedActivity
        // CALL_PHONE was granted, so the screen places the call instead of opening the dialer.
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertEquals("tel:+62215550100", dial.dataString)
        screen.click(R.id.rlWifi)
        assertEquals(WifiActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun theStoredRoomKeepsItsIdsAndWithoutTheCallPermissionTheDialerOpens() {
        checkedInGuest()
        prefs("service").edit().putString("RoomNumber", "102").commit()
        val screen = Robolectric.buildActivity(ServiceTripsActivity::class.java).setup().get()
        // "0" and "" are the screen's values before its rooms and number load.
        waitFor("the guest's rooms and the front desk's number") { settle(); screen.idNumber != "0" && screen.numberCall != "" }
        screen.click(R.id.rlRestaurant)
        assertEquals("BK1-2", pref("dataRoom", "idNumber"))
        // The restaurant intent is taken off the queue so that the next read gets the call's
        // intent.
        shadowOf(screen).nextStartedActivity
        screen.click(R.id.rlCall)
        val dial = shadowOf(screen).nextStartedActivity
        // No grantCall here, so the screen falls back to the dialer.
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:+62215550100"), listOf(dial.action, dial.dataString))

        val call = Robolectric.buildActivity(CallUsActivity::class.java,
            Intent(context, CallUsActivity::class.java).putExtra("numberCall", "+62215550100")).setup().get()
        // CallUsActivity dials the number from its numberCall extra as soon as it starts.
        val dialed = shadowOf(call).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:+62215550100"), listOf(dialed.action, dialed.dataString))
    }

    @Test
    fun withTheNetworkDownTheServicesTabStillGreysItsTiles() {
        checkedInGuest()
        // These three backend calls now fail, so the rooms, the request counter and the number
        // never load.
        backend.broken += listOf("getRoomNumber", "onGoing", "getCallWithUs")
        val host = hostFragment()
        // Even with every load failed, the restaurant tile's background is replaced, so it is
        // shown greyed out.
        waitFor("the tiles' look") { host.findViewById<View>(R.id.rlRestaurant).background !is android.graphics.drawable.ColorDrawable }
    }

    @Test
    fun aKhencanaPmsLeavesOnlyTheRoomRequestTiles() {
        // With this PMS version, restaurant and Wi-Fi are hidden and the towel tile stays.
        backend.services.pmsVersion = "KHENCANA"
        checkedInGuest()
        val screen = Robolectric.buildActivity(ServiceTripsActivity::class.java).setup().get()
        waitFor("the PMS mode") { screen.findViewById<View>(R.id.rlRestaurant).visibility == View.GONE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rlWifi).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rlTowel).visibility)
    }
}
