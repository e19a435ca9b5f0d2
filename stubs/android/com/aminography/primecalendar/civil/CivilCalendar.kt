// Stand-in for com.aminography:primecalendar (not served here): the Gregorian (civil) calendar,
// in the default time zone, set to now when made.
package com.aminography.primecalendar.civil

import com.aminography.primecalendar.PrimeCalendar
import java.util.GregorianCalendar

open class CivilCalendar : PrimeCalendar(GregorianCalendar())
