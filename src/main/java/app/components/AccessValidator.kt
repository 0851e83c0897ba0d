package app.components

import analytics.EventAccessEntry
import app.adapter.Validator

/**
 * Decides whether the attendee may see an entry from its access restriction.
 */
abstract class AccessValidator : Validator {
    protected abstract fun isAllowed(restriction: EventAccessEntry?): Boolean
}
