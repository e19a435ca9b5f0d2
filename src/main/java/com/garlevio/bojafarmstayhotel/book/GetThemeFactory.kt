package com.garlevio.bojafarmstayhotel.book

import com.aminography.primedatepicker.picker.theme.LightThemeFactory
import com.aminography.primedatepicker.picker.theme.base.ThemeFactory

/**
 * The look of the room search's date range picker (RoomActivity): the light theme.
 */
fun getThemeFactory(): ThemeFactory {
    return LightThemeFactory()
}
