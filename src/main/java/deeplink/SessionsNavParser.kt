package deeplink

import android.net.Uri
import app.filter.SessionFilter

/**
 * Session filter parser for Sessions navigation deep links.
 */
interface SessionsNavParser {
  /**
   * Builds a session filter from the query parameters of the uri.
   */
  fun parse(uri: Uri): SessionFilter
}
