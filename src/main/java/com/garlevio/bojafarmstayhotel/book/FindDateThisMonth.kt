package com.garlevio.bojafarmstayhotel.book

import java.time.LocalDate
import java.time.YearMonth

/**
 * The first day of the month of the earlier of the two dates, e.g. 2024-03-10 and 2024-02-20
 * give 2024-02-01.
 */
fun findStartDateThisMonth(startDate: LocalDate, finishDate: LocalDate): LocalDate {
    return minOf(startDate, finishDate).withDayOfMonth(1)
}

/**
 * The last day of the month of the given date, e.g. 2024-02-20 gives 2024-02-29.
 */
fun findFinishDateThisMonth(startDate: LocalDate): LocalDate {
    return startDate.withDayOfMonth(startDate.lengthOfMonth())
}

/**
 * The first day of the month, the counterpart of YearMonth.atEndOfMonth().
 */
fun YearMonth.atStartOfMonth(): LocalDate {
    return atDay(1)
}
