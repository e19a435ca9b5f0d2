// Stand-in for com.aminography:primedatepicker (not served here): the light theme of a
// PrimeDatePicker; the picker then shows a light dialog.
package com.aminography.primedatepicker.picker.theme

import com.aminography.primedatepicker.picker.theme.base.ThemeFactory

open class LightThemeFactory : ThemeFactory()
