/*
 * Checked exception with a required message and optional cause.
 */
package app.errors

data class InvalidRoutingContextStateException(
    override val message: String,
    override val cause: Throwable? = null,
) : java.lang.Exception(message, cause)
