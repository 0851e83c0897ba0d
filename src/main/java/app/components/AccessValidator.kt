package app.components

import analytics.EventAccessEntry
import app.adapter.FeatureStateResolver

import app.adapter.Validator

/**
 * Decides whether the attendee may see an entry from its access restriction.
 */
abstract class AccessValidator : FeatureStateResolver(), Validator {
    /** The entry's restriction, through isAllowed, decides its state (FeatureStateResolver.getState). */
    override fun checkFlag(eventAccess: EventAccessEntry): Boolean = isAllowed(eventAccess)
}
