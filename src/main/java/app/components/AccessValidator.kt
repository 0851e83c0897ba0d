package app.components

import app.adapter.Validator

/**
 * Decides whether the attendee may see an entry from its access restriction.
 */
abstract class AccessValidator : Validator
