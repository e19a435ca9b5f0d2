// Stand-in for com.kizitonwose.calendar:calendarview 1.x (not served here): a month shown by
// CalendarView.
package com.kizitonwose.calendarview.model

import java.time.YearMonth

data class CalendarMonth(val yearMonth: YearMonth)
