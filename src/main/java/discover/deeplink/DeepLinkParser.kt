package discover.deeplink

import android.net.Uri

/**
 * Turns a discover deep link into a DiscoverMoreData, or null when the link is not handled.
 */
interface DeepLinkParser {
    fun parse(uri: Uri): DiscoverMoreData?
}
