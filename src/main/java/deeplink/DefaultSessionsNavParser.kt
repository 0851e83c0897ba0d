/*
 * Turns a sessions deep link into a SessionFilter. It reads the time_start, time_stop and
 * category_ids query parameters, and any of them may come out null.
 */
package deeplink

import android.net.Uri
import app.util.Logger
import app.filter.SessionFilter
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/**
 * Default implementation of [SessionsNavParser].
 */
class DefaultSessionsNavParser : SessionsNavParser {

  /**
   * Accepts ISO offset date-time text only. A missing value returns null, and a value that fails
   * to parse is logged and also returns null instead of throwing.
   */
  private fun parseDateTime(value: String?): ZonedDateTime? {
    return try {
      if (value == null) {
        null
      } else {
        ZonedDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
      }
    } catch (e: DateTimeParseException) {
      Logger.debug(TAG, "Error parsing database DateTime string: $value")
      null
    } catch (e: IllegalArgumentException) {
      Logger.debug(TAG, "Error parsing database DateTime string: $value")
      null
    }
  }

  override fun parse(uri: Uri): SessionFilter {
    val zonedDateStart = parseDateTime(uri.getQueryParameter("time_start"))
    val zonedDateStop = parseDateTime(uri.getQueryParameter("time_stop"))
    // A value of "a, b" gives [a, b]. An absent parameter gives null, while an empty one gives a
    // list holding one empty string.
    val categoryIds = uri.getQueryParameter("category_ids")?.split(",")?.map { it.trim() }
    return SessionFilter(zonedDateStart, zonedDateStop, categoryIds)
  }

  companion object {
    private const val TAG = "DefaultSessionsNavParser"
  }
}
