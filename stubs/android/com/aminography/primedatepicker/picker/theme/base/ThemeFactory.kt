// Stand-in for com.aminography:primedatepicker (not served here): the look given to a
// PrimeDatePicker through applyTheme. The stand-in picker has no members to style, so a theme
// factory only tells which theme was applied (see LightThemeFactory).
package com.aminography.primedatepicker.picker.theme.base

open class ThemeFactory
