/*
 * Supplies a new AES/CBC/PKCS7 Cipher each time it is invoked.
 */
package encryption

import javax.crypto.Cipher

internal object CipherFactory : () -> Cipher {
  override fun invoke(): Cipher {
    return Cipher.getInstance("AES/CBC/PKCS7Padding")
  }
}
