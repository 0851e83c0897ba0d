/*
 * Fixed ARGB colors read by the dark and light palettes in the theme.
 */
package draveNor

import androidx.compose.ui.graphics.Color

val primaryColor = Color(0xFFFF0000)
val secondaryColor = Color(0xFFFF00EE)
val tertiaryColor = Color(0xFFFF00EE)
val onPrimaryColor = Color(0xFF03DAC5)
