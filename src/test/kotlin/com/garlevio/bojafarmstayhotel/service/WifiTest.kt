/*
 * Tests for the Wi-Fi screen: it lists each of the hotel's networks with its password, shows a
 * dialog when there are none or the load fails, and shows nothing if the guest leaves before the
 * answer arrives.
 */
package com.garlevio.bojafarmstayhotel.service

import com.garlevio.bojafarmstayhotel.ui.trips.service.wifi.WifiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class WifiTest : ServiceTestBase() {
    @Test
    fun wifiListsTheHotelsNetworksWithTheirPasswords() {
        checkedInGuest()
        val screen = Robolectric.buildActivity(WifiActivity::class.java).setup().get()
        waitFor("the networks") { shows(screen, "Boja-Lobby") }
        val texts = visibleTexts(screen)
        // Each name is followed by its password, in the backend's order.
        assertEquals(listOf("Boja-Guest", "farmstay2024", "Boja-Lobby", "welcome123"),
            texts.filter { it.startsWith("Boja-") || it == "farmstay2024" || it == "welcome123" })
    }

    @Test
    fun noNetworksOrNoSessionSaySo() {
        checkedInGuest()
        backend.services.wifi.clear()
        Robolectric.buildActivity(WifiActivity::class.java).setup()
        waitFor("the empty message") { dialogText() == "There is no wifi available" }
        dismissDialog()
        // Without tokens the session is rejected, so the load fails.
        backend.tokens.clear()
        Robolectric.buildActivity(WifiActivity::class.java).setup()
        waitFor("the failure message") { dialogText() == "Failed to get wifi data. Please try again" }
    }

    @Test
    fun leavingWhileTheNetworksLoadShowsNoDialog() {
        checkedInGuest()
        backend.services.wifi.clear()
        // The answer is held back until the screen has been destroyed.
        backend.hold("loadWifi")
        Robolectric.buildActivity(WifiActivity::class.java).setup().pause().stop().destroy()
        backend.release()
        waitFor("the answer") { "loadWifi" in backend.served }
        repeat(10) { Thread.sleep(30); settle() }
        assertNull(dialogText())
    }
}
