package app.analytics3

import android.content.Context
import app.resources.Settings

/**
 * Configuration of the Segment client: its write key, empty when Segment is not set up.
 */
open class SegmentClient(private val context: Context) {
    open val writeKey: String?
        get() = Settings.getString("CONFIG_segment_write_key", "")
}
