/*
 * Load is a plain class, so every instance is distinct and unequal to another; the Position value
 * may be null.
 */
package inbox.intent

import intent.Intent

/**
 * What the push inbox screen asks of its view model: load the messages, or keep a scroll position.
 */
sealed class InboxIntent : Intent {
    class Load : InboxIntent()

    data class Position(val position: Int?) : InboxIntent()
}
