// Stand-in for com.kizitonwose.calendar:calendarview 1.x (not served here): holds the view of
// one day cell, created once per cell by DayBinder.create.
package com.kizitonwose.calendarview.ui

import android.view.View

open class ViewContainer(val view: View)
