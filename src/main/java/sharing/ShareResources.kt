package sharing

import app.resources.R

/**
 * Resource ids of session sharing.
 */
object ShareResources {
    /** Base of the web page that a shared session link falls back to. */
    @JvmField
    val defaultFallbackUrl = R.string.share_fallback_base_url
}
