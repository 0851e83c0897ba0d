package deeplink

import android.net.Uri

/**
 * ParsedRoute parser for survey navigation uris
 */
interface SurveyNavParser {
  /**
   * Turns a survey navigation uri into a route of page and filter.
   */
  fun parse(uri: Uri): ParsedRoute
}
