// Stand-in for com.kizitonwose.calendar:calendarview 1.x (not served here): which month a day
// cell of a month grid belongs to.
package com.kizitonwose.calendarview.model

enum class DayOwner { PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH }
