package com.garlevio.bojafarmstayhotel.book

import android.content.Context
import android.util.AttributeSet
import com.kizitonwose.calendarview.CalendarView
import java.time.YearMonth

/**
 * The month calendar of the date dialog (dialog_select_calendar). BookFragment scrolls it with a
 * month, so scrollToDate also takes a YearMonth.
 */
class HorizontalCalendarView(context: Context, attrs: AttributeSet?) : CalendarView(context, attrs) {

    fun scrollToDate(month: YearMonth) {
        scrollToMonth(month)
    }
}
