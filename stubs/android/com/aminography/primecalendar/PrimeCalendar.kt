// Stand-in for com.aminography:primecalendar (not served here): a calendar wrapping
// java.util.Calendar. Only the members the app calls: timeInMillis, and set(year, month,
// dayOfMonth) with a 0-based month as in java.util.Calendar (the app writes cal[year, month] = day).
package com.aminography.primecalendar

import java.util.Calendar

abstract class PrimeCalendar protected constructor(private val calendar: Calendar) {

    var timeInMillis: Long
        get() = calendar.timeInMillis
        set(value) {
            calendar.timeInMillis = value
        }

    /** Sets the date (month 0-based), keeping the time of day. */
    operator fun set(year: Int, month: Int, dayOfMonth: Int) {
        calendar.set(year, month, dayOfMonth)
    }
}
