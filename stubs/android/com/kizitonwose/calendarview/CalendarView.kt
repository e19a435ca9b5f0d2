// Stand-in for com.kizitonwose.calendar:calendarview 1.x (not served here): a calendar that shows
// one month at a time, between the months given to setup(), as a grid of 7 columns. Each cell is
// inflated from the day layout (dayViewResource, the XML attribute cv_dayViewResource if the app
// declares it, else the app's layout named "calendar_day_layout"), gets its container once from
// dayBinder.create and is bound through dayBinder.bind. The grid starts on the first day of the
// week given to setup(); the days of the previous and next month that fill its first and last
// rows have owner PREVIOUS_MONTH and NEXT_MONTH. Only the members the app calls.
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth

open class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private class Cell(val container: ViewContainer, val day: CalendarDay)

    private var startMonth: YearMonth? = null
    private var endMonth: YearMonth? = null
    private var firstDayOfWeek: DayOfWeek = DayOfWeek.MONDAY
    private var shownMonth: YearMonth? = null
    private val cells = ArrayList<Cell>()

    /** The layout of a day cell; 0 means the app's layout named "calendar_day_layout". */
    var dayViewResource: Int = 0
        set(value) {
            field = value
            showMonth()
        }

    /** Makes and binds the day cells; setting it lays the shown month out anew. */
    var dayBinder: DayBinder<*>? = null
        set(value) {
            field = value
            showMonth()
        }

    init {
        orientation = VERTICAL
        if (attrs != null) {
            for (i in 0 until attrs.attributeCount) {
                if (attrs.getAttributeName(i) == "cv_dayViewResource") {
                    dayViewResource = attrs.getAttributeResourceValue(i, 0)
                }
            }
        }
    }

    /** Sets the months the calendar can show and the first day of each week; shows startMonth. */
    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        require(!endMonth.isBefore(startMonth)) { "endMonth $endMonth is before startMonth $startMonth" }
        this.startMonth = startMonth
        this.endMonth = endMonth
        this.firstDayOfWeek = firstDayOfWeek
        shownMonth = startMonth
        showMonth()
    }

    /** Shows the given month, kept within the months given to setup(). */
    fun scrollToMonth(month: YearMonth) {
        val start = startMonth ?: return
        val end = endMonth ?: return
        shownMonth = when {
            month.isBefore(start) -> start
            month.isAfter(end) -> end
            else -> month
        }
        showMonth()
    }

    /** Shows the month of the given date. */
    fun scrollToDate(date: LocalDate) {
        scrollToMonth(YearMonth.from(date))
    }

    /** Binds again every shown cell of the given date. */
    fun notifyDateChanged(date: LocalDate) {
        cells.filter { it.day.date == date }.forEach { bind(it) }
    }

    /** The month shown, or null before setup(). */
    fun findFirstVisibleMonth(): CalendarMonth? = shownMonth?.let { CalendarMonth(it) }

    /** Shows the month before the shown one, if setup() allows it. */
    fun smoothScrollToPreviousMonth() {
        // Switches months at once without animation, unlike the library's smooth scroll.
        shownMonth?.let { scrollToMonth(it.minusMonths(1)) }
    }

    /** Shows the month after the shown one, if setup() allows it. */
    fun smoothScrollToNextMonth() {
        shownMonth?.let { scrollToMonth(it.plusMonths(1)) }
    }

    /**
     * Every call builds all cells and their containers anew, where the library's RecyclerView
     * reuses them.
     */
    private fun showMonth() {
        removeAllViews()
        cells.clear()
        val month = shownMonth ?: return
        val binder = dayBinder ?: return
        val layout = dayLayout()
        val inflater = LayoutInflater.from(context)

        val first = month.atDay(1)
        val leading = (first.dayOfWeek.value - firstDayOfWeek.value + 7) % 7
        val rows = (leading + month.lengthOfMonth() + 6) / 7
        var date = first.minusDays(leading.toLong())
        repeat(rows) {
            val row = LinearLayout(context)
            row.orientation = HORIZONTAL
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            repeat(7) {
                val owner = when {
                    date.isBefore(first) -> DayOwner.PREVIOUS_MONTH
                    YearMonth.from(date) == month -> DayOwner.THIS_MONTH
                    else -> DayOwner.NEXT_MONTH
                }
                val view = inflater.inflate(layout, row, false)
                val params = view.layoutParams as? LayoutParams
                    ?: LayoutParams(0, LayoutParams.WRAP_CONTENT)
                params.width = 0
                params.weight = 1f
                row.addView(view, params)
                val cell = Cell(binder.create(view), CalendarDay(date, owner))
                cells.add(cell)
                bind(cell)
                date = date.plusDays(1)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun bind(cell: Cell) {
        val binder = dayBinder as? DayBinder<ViewContainer> ?: return
        binder.bind(cell.container, cell.day)
    }

    private fun dayLayout(): Int {
        if (dayViewResource != 0) return dayViewResource
        val id = resources.getIdentifier("calendar_day_layout", "layout", context.packageName)
        check(id != 0) { "CalendarView: no day layout (dayViewResource or layout/calendar_day_layout)" }
        return id
    }
}
