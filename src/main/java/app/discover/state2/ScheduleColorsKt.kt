package app.discover.state2

import android.graphics.Color
import w0.d0_2
import w0.f0_2

// Helper function to parse hex colors with a default
internal fun d0_2.a_2.colorFromHexOrDefault(hexString: String): Long {
    // A malformed string such as "#12" makes parseColor throw, and the result falls back to c()
    // instead.
    return try {
        f0_2.b(Color.parseColor(hexString))
    } catch (e: Exception) {
        c()
    }
}

internal fun d0_2.a_2.colorFromIntOrDefault(hexString: Int): Long {
    return try {
        f0_2.b(hexString)
    } catch (e: Exception) {
        h()
    }
}
