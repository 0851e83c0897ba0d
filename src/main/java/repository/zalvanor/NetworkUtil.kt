/*
 * Declares a single connectivity query, which DefaultNetworkUtil implements through
 * ApiRequestSigner.
 */
package repository.zalvanor

interface NetworkUtil {
    fun isOnline(): Boolean
}
