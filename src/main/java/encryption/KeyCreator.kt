/*
 * Contract for producing a secret key for a given alias.
 */
package encryption

import javax.crypto.SecretKey

internal interface KeyCreator {
  fun createKey(alias: String): SecretKey
}
