/*
 * Lets activity code build and read an ActivityButtonTheme with short names: the factory function
 * maps each argument to the matching field, and the three properties read those fields back.
 */
package zalvanor

import androidx.compose.ui.graphics.Color
import zenritia.ActivityButtonTheme

/** The activity item's names for an [ActivityButtonTheme]'s title, background and border colours. */
fun ActivityButtonTheme(title: String, titleColor: Color, bgColor: Color, borderColor: Color) =
    ActivityButtonTheme(title = title, buttonTitleTextColor = titleColor, buttonBackgroundColor = bgColor, buttonBorderColor = borderColor)

val ActivityButtonTheme.titleColor get() = buttonTitleTextColor
val ActivityButtonTheme.bgColor get() = buttonBackgroundColor
val ActivityButtonTheme.borderColor get() = buttonBorderColor
