package com.garlevio.bojafarmstayhotel.service

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.garlevio.bojafarmstayhotel.AppTest
import com.garlevio.bojafarmstayhotel.stubs.HotelBackend
import com.garlevio.bojafarmstayhotel.stubs.ServiceState
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Helpers of the in-stay services' tests: a guest staying in two rooms, dialogs, layout passes. */
abstract class ServiceTestBase : AppTest() {
    /**
     * Set by checkedInGuest; openRequest before it throws UninitializedPropertyAccessException.
     */
    lateinit var guest: HotelBackend.User

    /** Signs in a guest whose ongoing booking holds two Deluxe rooms (numbered 101 and 102). */
    fun checkedInGuest(rooms: Int = 2): HotelBackend.User {
        guest = backend.addUser("Sari Guest", "sari@example.com", "081200000001", "secret")
        signIn(guest)
        // The rooms argument sets how many rooms the booking holds; the tests rely on 2.
        backend.bookings += HotelBackend.Booking("BK1", guest.userId, "1", "2024-01-01", "2030-01-03", 2, rooms, 1700000, "ongoing")
        return guest
    }

    /** A restaurant order of the guest's room 101, as createOrder stores it. */
    fun openRequest(kodeOrder: String, status: String = "pending") {
        backend.services.orders += ServiceState.Order(kodeOrder, guest.userId, "BK1-1", "1", "101", "Farm Kitchen",
            listOf(ServiceState.OrderLine("M1", "Nasi Goreng Kampung", 1, 45000)), 45000, 0, 5198, 2250, 52448,
            "880810000001", "2030-01-01 10:00:00", "01 Jan 2030", status)
    }

    /** Lets layout passes and posted frames run (the virtual clock moves only when asked). */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Settles first so freshly posted text is on screen. A substring match is enough.
     */
    fun shows(activity: Activity, text: String): Boolean { settle(); return visibleTexts(activity).any { text in it } }

    /** The message of the dialog showing now, or null. */
    fun dialogText(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    fun dismissDialog() = ShadowDialog.getLatestDialog()?.dismiss()

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun prefs(file: String) = context.getSharedPreferences(file, Context.MODE_PRIVATE)
}

/** The TextView under [root] that shows [text], or null. */
fun viewWith(root: View, text: String): View? = when {
    // An exact match, unlike shows(), which matches a substring.
    root is TextView && root.text.toString() == text -> root
    // Searches depth-first and returns the first match in child order.
    root is android.view.ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWith(root.getChildAt(it), text) }
    else -> null
}

/** The row (a RecyclerView's child) that shows [text] under [root], or null. */
fun rowWith(root: View, text: String): View? {
    var v = viewWith(root, text) ?: return null
    // Climbs to the direct child of a RecyclerView. It returns null once a parent is no View,
    // which means the text is in no list.
    while (v.parent !is androidx.recyclerview.widget.RecyclerView) v = v.parent as? View ?: return null
    return v
}
