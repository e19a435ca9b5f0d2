// Stand-in for com.kizitonwose.calendar:calendarview 1.x (not served here): one day cell of a
// month grid, with the month it belongs to.
package com.kizitonwose.calendarview.model

import java.time.LocalDate

data class CalendarDay(val date: LocalDate, val owner: DayOwner)
