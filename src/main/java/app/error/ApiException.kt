/*
 * Runtime exception whose message and cause are overridden properties, both defaulting to null.
 */
package app.error

open class ApiException(
    override val message: String? = null,
    override val cause: Throwable? = null,
) : RuntimeException()
