package app.contactme4

/**
 * Data holder with a single success flag, compared by value.
 */
data class ContactMeResult(val success: Boolean)
