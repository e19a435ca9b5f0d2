package com.garlevio.bojafarmstayhotel.service

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.ui.trips.service.events.DetailEventsActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.events.EventsActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.facilities.DetailFacilitiesActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.facilities.FacilitiesActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.recommendationarea.DetailRecommendationAreaActivity
import com.garlevio.bojafarmstayhotel.ui.trips.service.recommendationarea.RecommendationAreaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Events, facilities and the recommendation area: lists, details, the image carousel and strip, zoom. */
@Config(qualifiers = "w411dp-h1400dp")
class OthersTest : ServiceTestBase() {

    @Test
    fun eventsListAndDetailWithCarouselAndZoom() {
        val list = Robolectric.buildActivity(EventsActivity::class.java).setup().get()
        waitFor("the events") { shows(list, "Harvest Festival") && shows(list, "Milking Class") }
        rowWith(list.window.decorView, "Harvest Festival")!!.performClick()
        assertEquals("1", pref("eventOthers", "id"))
        val detail = Robolectric.buildActivity(DetailEventsActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        waitFor("the event") { shows(detail, "Boja Farm field") }
        assertTrue(visibleTexts(detail).containsAll(listOf("Harvest Festival", "2030-06-01 - 2030-06-03", "Pick your own vegetables")))
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.rvSlideHorizontal).adapter!!.itemCount)
        val pager = detail.findViewById<ViewGroup>(R.id.carouselView).getChildAt(0) as ViewGroup
        waitFor("the carousel's pages") { settle(); pager.childCount > 0 }
        pager.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.rlImageExpaded).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.constraintLayout).visibility)
        detail.onBackPressed()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.constraintLayout).visibility)
    }

    @Test
    fun noEventsShowTheEmptyNote() {
        backend.services.events.clear()
        val list = Robolectric.buildActivity(EventsActivity::class.java).setup().get()
        waitFor("the empty note") { list.findViewById<View>(R.id.llNoData).visibility == View.VISIBLE }
    }

    @Test
    fun facilitiesAndAreasListAndDetail() {
        val facilities = Robolectric.buildActivity(FacilitiesActivity::class.java).setup().get()
        waitFor("the facilities") { shows(facilities, "Kids Farm") }
        rowWith(facilities.window.decorView, "Kids Farm")!!.performClick()
        assertEquals("2", pref("facilitiesOthers", "id"))
        val facility = Robolectric.buildActivity(DetailFacilitiesActivity::class.java, shadowOf(facilities).nextStartedActivity).setup().get()
        waitFor("the facility") { shows(facility, "East barn") && shows(facility, "Feed the rabbits") }

        val areas = Robolectric.buildActivity(RecommendationAreaActivity::class.java).setup().get()
        waitFor("the areas") { shows(areas, "Boja Market") && shows(areas, "Curug Sewu") && shows(areas, "Gua Kreo") }
        viewWith(areas.window.decorView, "Curug Sewu")!!.performClick()
        assertEquals("trending", pref("detailArea", "jenis"))
        val area = Robolectric.buildActivity(DetailRecommendationAreaActivity::class.java, shadowOf(areas).nextStartedActivity).setup().get()
        waitFor("the area") { shows(area, "Kendal") && shows(area, "Curug Sewu") }
    }
}
