/*
 * Builds the Material typography from custom typefaces that the app's font manager looks up by
 * style index; body1 and the default family both use the regular font.
 */
package draveNor

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.util.CustomFontManager
import com.selbero.azimov.Controller

// Falls back to the library's font family when no custom typeface is configured for the style
fun loadFont(
    fontStyleAttr: Int = 0,
): FontFamily {
    // The elvis return leaves loadFont before FontFamily is built, so a null typeface yields
    // FontFamily.Default.
    return FontFamily(
        CustomFontManager.getInstance(Controller.getInstance().applicationContext)
            .getTypefaceForStyle(fontStyleAttr)
            ?: return FontFamily.Default,
    )
}

fun loadRegularFont(): FontFamily = loadFont()
/**
 * Style index 1 asks for a different typeface than the default index 0 used by loadRegularFont.
 */
fun loadMediumFont(): FontFamily = loadFont(1)

val typography = Typography(
    body1 = TextStyle(
        fontFamily = loadRegularFont(),
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
    ),
    defaultFontFamily = loadRegularFont(),
)
