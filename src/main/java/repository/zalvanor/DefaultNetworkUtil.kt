/*
 * Answers the online query by delegating directly to ApiRequestSigner's network-availability
 * check.
 */
package repository.zalvanor

import app.util.ApiRequestSigner

class DefaultNetworkUtil : NetworkUtil {
    override fun isOnline(): Boolean {
        return ApiRequestSigner.isNetworkAvailable()
    }
}
