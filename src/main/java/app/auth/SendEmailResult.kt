package app.auth

/**
 * Result of a request to send an email.
 */
data class SendEmailResult(
    val success: Boolean,
    val requestThrottled: Boolean = false
)
