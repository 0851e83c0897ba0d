package app.theme2

import android.net.Uri

/**
 * Class to pass Image Resource and Alt Text in one parcel.
 * @param uri Uniform resource identifier for locations of image files.
 * @param altText Custom text to be provided for alt text for theme processing.
 */
data class ImageTheme(
    val uri: Uri,
    val altText: String? = null
)
