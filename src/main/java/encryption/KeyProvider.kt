/*
 * Contract for fetching a secret key by alias, or null.
 */
package encryption

import javax.crypto.SecretKey

internal interface KeyProvider {
  fun getKey(alias: String): SecretKey?
}
