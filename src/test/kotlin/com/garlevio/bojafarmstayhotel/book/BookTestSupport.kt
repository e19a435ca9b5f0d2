package com.garlevio.bojafarmstayhotel.book

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.LocalDate

/** Views under [root] that satisfy [pick], in layout order. */
fun views(root: View, pick: (View) -> Boolean): List<View> {
    // Walks depth first with the root itself included, so matches come in layout order.
    val out = mutableListOf<View>()
    fun walk(v: View) {
        if (pick(v)) out += v
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return out
}

/** The text of the unread badge shown among [ids] (small, wide, 99+), or "" when none shows. */
fun badge(a: Activity, vararg ids: Int): String =
    ids.map { a.findViewById<TextView>(it) }.firstOrNull { it.visibility == View.VISIBLE }?.text?.toString() ?: ""

/** The row [i] of a list, laid out as the screen would draw it. */
fun row(list: RecyclerView, i: Int): View {
    // Measuring and laying out makes the list bind its rows; a row outside 4000 px of height has
    // no holder, and !! then throws.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, list.measuredHeight)
    return list.findViewHolderForAdapterPosition(i)!!.itemView
}

/** Picks item [i] of the popup menu just shown. */
fun pickPopup(i: Int) {
    val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
    // Calls the menu's listener directly; the shadow records it but no tap goes through the item
    // view.
    shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(i))
    popup.dismiss() // as a tap on the item closes the menu
}

/** The message of the latest dialog (AppCompat or platform). */
fun lastMessage(): String? =
    ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** The messages of every dialog shown so far in the test. */
fun messages(): List<String> =
    ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }

/**
 * The text of the last snackbar in the window, or null when none is shown.
 */
fun snackbar(a: Activity): String? =
    views(a.window.decorView) { it.id == com.google.android.material.R.id.snackbar_text }
        .lastOrNull()?.let { (it as TextView).text.toString() }

/** The "room" preferences the room search writes for a stay of [nights] from [start]. */
fun searchPrefs(start: LocalDate, nights: Long = 2, vararg more: Pair<String, String>) {
    val edit = RuntimeEnvironment.getApplication().getSharedPreferences("room", Context.MODE_PRIVATE).edit()
    // The end date is start plus nights: with the default of 2 nights the stay ends two days after
    // start.
    edit.putString("startDate", start.toString()).putString("endDate", start.plusDays(nights).toString())
        .putString("startDateFormat", start.toString()).putString("endDateFormat", start.plusDays(nights).toString())
        .putString("guest", "1").putString("totalRoom", "1").putString("roomId", "1").putString("stock", "3")
        .putString("discCode", "-").putString("discCodeAwal", "-").putString("discType", "")
    // Applied after the defaults, so a pair with the same key replaces its default.
    more.forEach { (k, v) -> edit.putString(k, v) }
    edit.commit()
}
