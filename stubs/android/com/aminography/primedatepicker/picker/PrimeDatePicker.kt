// Stand-in for com.aminography:primedatepicker (not served here): a dialog in which the user
// picks a range of days, its first day and its last day each on a DatePicker, no day before the
// minimum possible date and the last day not before the first; OK hands both days to the
// RangeDaysPickCallback. Only the members the app calls:
// PrimeDatePicker.dialogWith(initialDate).pickRangeDays(callback)
//     .initiallyPickedRangeDays(start, end).minPossibleDate(min).applyTheme(theme).build()
//     .show(fragmentManager, tag)
package com.aminography.primedatepicker.picker

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.aminography.primecalendar.PrimeCalendar
import com.aminography.primecalendar.civil.CivilCalendar
import com.aminography.primedatepicker.picker.callback.RangeDaysPickCallback
import com.aminography.primedatepicker.picker.theme.LightThemeFactory
import com.aminography.primedatepicker.picker.theme.base.ThemeFactory
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

class PrimeDatePicker : DialogFragment() {

    private var initialDay: LocalDate = LocalDate.now()
    private var pickedStart: LocalDate? = null
    private var pickedEnd: LocalDate? = null
    private var minDay: LocalDate? = null
    private var themeFactory: ThemeFactory? = null
    private var callback: RangeDaysPickCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback lives only in memory: a picker made again by the system has none to tell.
        if (callback == null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val min = minDay
        val start = clamp(pickedStart ?: initialDay, min)
        val end = clamp(pickedEnd ?: start, start)

        val startPicker = DatePicker(context)
        val endPicker = DatePicker(context)
        if (min != null) startPicker.minDate = millisOf(min)
        endPicker.minDate = millisOf(start)
        endPicker.init(end.year, end.monthValue - 1, end.dayOfMonth, null)
        startPicker.init(start.year, start.monthValue - 1, start.dayOfMonth) { _, y, m, d ->
            val first = LocalDate.of(y, m + 1, d)
            if (min != null && first.isBefore(min)) {
                startPicker.updateDate(min.year, min.monthValue - 1, min.dayOfMonth)
                return@init
            }
            // The last day may not come before the first one.
            endPicker.minDate = millisOf(first)
            if (dayOf(endPicker).isBefore(first)) {
                endPicker.updateDate(first.year, first.monthValue - 1, first.dayOfMonth)
            }
        }

        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        content.setPadding(pad, pad, pad, 0)
        content.addView(label("First day"))
        content.addView(startPicker)
        content.addView(label("Last day"))
        content.addView(endPicker)
        val scroll = ScrollView(context)
        scroll.addView(content, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val builder = if (themeFactory is LightThemeFactory) {
            AlertDialog.Builder(context, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
        } else {
            AlertDialog.Builder(context)
        }
        return builder
            .setView(scroll)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val first = clamp(dayOf(startPicker), min)
                val last = clamp(dayOf(endPicker), first)
                callback?.onRangeDaysPicked(calendarOf(first), calendarOf(last))
            }
            .create()
    }

    private fun label(text: String): TextView {
        val view = TextView(requireContext())
        view.text = text
        view.textSize = 16f
        return view
    }

    class Builder internal constructor(private val initialDate: PrimeCalendar) {
        private var callback: RangeDaysPickCallback? = null
        private var start: PrimeCalendar? = null
        private var end: PrimeCalendar? = null
        private var min: PrimeCalendar? = null
        private var theme: ThemeFactory? = null

        /** Picks a range of days; OK hands its first and last day to the callback. */
        fun pickRangeDays(callback: RangeDaysPickCallback): Builder = apply { this.callback = callback }

        /** The range shown as picked when the dialog opens. */
        fun initiallyPickedRangeDays(start: PrimeCalendar, end: PrimeCalendar): Builder = apply {
            this.start = start
            this.end = end
        }

        /** No day before this one can be picked. */
        fun minPossibleDate(minDate: PrimeCalendar): Builder = apply { this.min = minDate }

        fun applyTheme(themeFactory: ThemeFactory): Builder = apply { this.theme = themeFactory }

        fun build(): PrimeDatePicker {
            val picker = PrimeDatePicker()
            picker.initialDay = dayOf(initialDate)
            picker.pickedStart = start?.let { dayOf(it) }
            picker.pickedEnd = end?.let { dayOf(it) }
            picker.minDay = min?.let { dayOf(it) }
            picker.themeFactory = theme
            picker.callback = callback
            return picker
        }
    }

    companion object {
        /** Starts building a picker that opens on initialDate. */
        @JvmStatic
        fun dialogWith(initialDate: PrimeCalendar): Builder = Builder(initialDate)

        private fun dayOf(calendar: PrimeCalendar): LocalDate =
            Instant.ofEpochMilli(calendar.timeInMillis).atZone(ZoneId.systemDefault()).toLocalDate()

        private fun dayOf(picker: DatePicker): LocalDate =
            LocalDate.of(picker.year, picker.month + 1, picker.dayOfMonth)

        private fun millisOf(day: LocalDate): Long =
            day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

        private fun calendarOf(day: LocalDate): PrimeCalendar =
            CivilCalendar().also { it.timeInMillis = millisOf(day) }

        private fun clamp(day: LocalDate, min: LocalDate?): LocalDate =
            if (min != null && day.isBefore(min)) min else day
    }
}
