/*
 * Minimal token abstraction that exposes only the claims map to callers.
 */
package app.auth.jwt

interface Jwt {
    val claims: Map<String, Any>
}
