package push.inbox.ui

import java.util.Date

/**
 * Formats the sent time of a message to the current time.
 */
interface TimeFormatter {
    /**
     * @param date the date on which the message was sent
     * @param now the current time (as provided by `System.currentTimeMillis()`
     * @return the formatted time
     */
    fun formatSentTime(date: Date, now: Long): FormattedTimeSent
}
