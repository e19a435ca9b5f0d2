/*
 * Covers the events, facilities and recommendation-area screens from list to detail. Each list row
 * stores the chosen item's id or kind in a preferences file and starts its detail screen, and the
 * test replays that intent into a new controller. The detail screens share a zoom overlay: tapping
 * a carousel page shows rlImageExpaded and hides constraintLayout, and back or a tap on the
 * overlay reverses that. Route overrides are undone in finally blocks with serviceRoutes(), and
 * held, broken routes check that a screen left early shows no dialog.
 */
package com.garlevio.bojafarmstayhotel.service

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.stubs.serviceRoutes
import com.garlevio.bojafarmstayhotel.ui.trips.service.events.DetailEventsActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.events.EventsActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.facilities.DetailFacilitiesActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.facilities.FacilitiesActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.recommendationarea.DetailRecommendationAreaActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.recommendationarea.RecommendationAreaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** Events, facilities and the recommendation area: lists, details, the image carousel and strip, zoom. */
@Config(qualifiers = "w411dp-h1400dp")
class OthersTest : ServiceTestBase() {

    /** Zooms into the carousel's first image, then taps the zoomed image: it closes and the detail shows again. */
    private fun zoomAndTapBack(detail: Activity) {
        // The carousel's first child is the pager whose page views get tapped, and it is settled
        // on every check of the wait until its pages exist.
        val pager = detail.findViewById<ViewGroup>(R.id.carouselView).getChildAt(0) as ViewGroup
        waitFor("the carousel's pages") { settle(); pager.childCount > 0 }
        pager.getChildAt(0).performClick()
        assertEquals(View.GONE, detail.findViewById<View>(R.id.constraintLayout).visibility)
        detail.click(R.id.rlImageExpaded)
        settle()
        // The overlay is hidden as INVISIBLE while the detail underneath comes back as VISIBLE.
        assertEquals(View.INVISIBLE, detail.findViewById<View>(R.id.rlImageExpaded).visibility)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.constraintLayout).visibility)
    }

    @Test
    fun eventsListAndDetailWithCarouselAndZoom() {
        val list = Robolectric.buildActivity(EventsActivity::class.java).setup().get()
        waitFor("the events") { shows(list, "Harvest Festival") && shows(list, "Milking Class") }
        rowWith(list.window.decorView, "Harvest Festival")!!.performClick()
        // The tapped event's id "1" is stored under "eventOthers" for the detail screen to load.
        assertEquals("1", pref("eventOthers", "id"))
        val detail = Robolectric.buildActivity(DetailEventsActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        waitFor("the event") { shows(detail, "Boja Farm field") }
        assertTrue(visibleTexts(detail).containsAll(listOf("Harvest Festival", "2030-06-01 - 2030-06-03", "Pick your own vegetables")))
        // The horizontal strip holds two entries for this event, beside the carousel.
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.rvSlideHorizontal).adapter!!.itemCount)
        val pager = detail.findViewById<ViewGroup>(R.id.carouselView).getChildAt(0) as ViewGroup
        waitFor("the carousel's pages") { settle(); pager.childCount > 0 }
        pager.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.rlImageExpaded).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.constraintLayout).visibility)
        // Back with the zoom open brings the detail back into view.
        detail.onBackPressed()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.constraintLayout).visibility)
        zoomAndTapBack(detail)
    }

    @Test
    fun noEventsShowTheEmptyNote() {
        // With no events, the list shows its no-data view.
        backend.services.events.clear()
        val list = Robolectric.buildActivity(EventsActivity::class.java).setup().get()
        waitFor("the empty note") { list.findViewById<View>(R.id.llNoData).visibility == View.VISIBLE }
    }

    @Test
    fun facilitiesAndAreasListAndDetail() {
        val facilities = Robolectric.buildActivity(FacilitiesActivity::class.java).setup().get()
        waitFor("the facilities") { shows(facilities, "Kids Farm") }
        rowWith(facilities.window.decorView, "Kids Farm")!!.performClick()
        // Tapping "Kids Farm" stores its id "2" under "facilitiesOthers".
        assertEquals("2", pref("facilitiesOthers", "id"))
        val facility = Robolectric.buildActivity(DetailFacilitiesActivity::class.java, shadowOf(facilities).nextStartedActivity).setup().get()
        waitFor("the facility") { shows(facility, "East barn") && shows(facility, "Feed the rabbits") }
        zoomAndTapBack(facility)

        val areas = Robolectric.buildActivity(RecommendationAreaActivity::class.java).setup().get()
        waitFor("the areas") { shows(areas, "Boja Market") && shows(areas, "Curug Sewu") && shows(areas, "Gua Kreo") }
        viewWith(areas.window.decorView, "Curug Sewu")!!.performClick()
        // The area list stores the tapped area's kind, here "trending" for Curug Sewu, rather than
        // an id.
        assertEquals("trending", pref("detailArea", "jenis"))
        val area = Robolectric.buildActivity(DetailRecommendationAreaActivity::class.java, shadowOf(areas).nextStartedActivity).setup().get()
        waitFor("the area") { shows(area, "Kendal") && shows(area, "Curug Sewu") }
        zoomAndTapBack(area)
    }

    @Test
    fun anEmptyAreaListHidesNoOtherListsHeading() {
        // Removing every "umum" area must leave the trending section shown, and removing the
        // trending ones as well must leave the most-visited section shown.
        backend.services.areas.removeIf { it.kind == "umum" }
        val noGeneral = Robolectric.buildActivity(RecommendationAreaActivity::class.java).setup().get()
        waitFor("the areas") { shows(noGeneral, "Curug Sewu") && shows(noGeneral, "Gua Kreo") }
        assertEquals(View.VISIBLE, noGeneral.findViewById<View>(R.id.rlTrending).visibility)
        backend.services.areas.removeIf { it.kind == "trending" }
        val noTrending = Robolectric.buildActivity(RecommendationAreaActivity::class.java).setup().get()
        waitFor("the areas") { shows(noTrending, "Gua Kreo") }
        assertEquals(View.VISIBLE, noTrending.findViewById<View>(R.id.rlMostVisited).visibility)
    }

    @Test
    fun aFacilityAnsweredWithoutPayloadShowsAnEmptyDetail() {
        // The route answers with ok() and no payload, so the screen logs status 000 and leaves the
        // description blank.
        backend.route("loadDetailFacilities") { backend.ok() }
        try {
            val facility = Robolectric.buildActivity(DetailFacilitiesActivity::class.java).setup().get()
            waitFor("the answer") { ShadowLog.getLogsForTag("TAG").any { it.msg == "Status Code : 000" } }
            assertEquals("", facility.findViewById<android.widget.TextView>(R.id.txtDesc).text.toString())
        } finally {
            backend.serviceRoutes()
        }
    }

    @Test
    fun leavingAFacilityBeforeItsRequestFailsShowsNoDialog() {
        // The request is held and marked broken, so it fails only once released after the screen
        // is destroyed, and no dialog may appear for the screen that is gone.
        backend.hold("loadDetailFacilities")
        backend.broken += "loadDetailFacilities"
        val screen = Robolectric.buildActivity(DetailFacilitiesActivity::class.java).setup()
        screen.get().finish()
        screen.pause().stop().destroy()
        backend.release()
        repeat(60) { settle(); Thread.sleep(25) }   // the call fails at once once released
        assertNull(ShadowDialog.getLatestDialog())
    }
}
