package app.discover.state2

import android.graphics.Color
import androidx.compose.ui.graphics.Color as ComposeColor

// Helper function to parse hex colors with a default
internal fun ComposeColor.Companion.colorFromHexOrDefault(hexString: String): ComposeColor {
    // A malformed string such as "#12" makes parseColor throw, and the result falls back to
    // Unspecified instead.
    return try {
        ComposeColor(Color.parseColor(hexString))
    } catch (e: Exception) {
        Unspecified
    }
}

internal fun ComposeColor.Companion.colorFromIntOrDefault(hexString: Int): ComposeColor {
    return try {
        ComposeColor(hexString)
    } catch (e: Exception) {
        Unspecified
    }
}
