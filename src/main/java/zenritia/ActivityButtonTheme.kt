/*
 * Groups a title with the text, background and border colors for one button.
 */
package zenritia

import androidx.compose.ui.graphics.Color

data class ActivityButtonTheme(
    val title: String,
    val buttonTitleTextColor: Color,
    val buttonBackgroundColor: Color,
    val buttonBorderColor: Color
)
