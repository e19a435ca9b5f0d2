// Stand-in for com.aminography:primedatepicker (not served here): told the first and the last day
// of the range picked in a PrimeDatePicker.
package com.aminography.primedatepicker.picker.callback

import com.aminography.primecalendar.PrimeCalendar

fun interface RangeDaysPickCallback {
    fun onRangeDaysPicked(startDay: PrimeCalendar?, endDay: PrimeCalendar?)
}
