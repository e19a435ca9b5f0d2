/*
 * Checks that the posts screen shows the HTTP status and then one text per post from the stubbed
 * backend's posts list.
 */
package com.garlevio.bojafarmstayhotel.notif

import android.os.Looper
import android.widget.TextView
import com.garlevio.bojafarmstayhotel.AppTest
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.stubs.HotelBackend
import com.garlevio.bojafarmstayhotel.testPostsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class PostsScreenTest : AppTest() {
    @Test
    fun listsThePosts() {
        // Drops the first stub post and adds post 3, so the first three texts must be "200"
        // followed by posts 2 and 3 in that format.
        backend.posts.removeAt(0)
        backend.posts += HotelBackend.Post(3, "Checkout", "Before noon.")
        val screen = Robolectric.buildActivity(testPostsActivity::class.java).setup().get()
        waitFor("the answer") { screen.findViewById<TextView>(R.id.tvResponse).text == "200" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf("200", "id: 2\ntitle: Breakfast\n\nCATATAN: Served until ten.",
            "id: 3\ntitle: Checkout\n\nCATATAN: Before noon."), visibleTexts(screen).take(3))
    }
}
