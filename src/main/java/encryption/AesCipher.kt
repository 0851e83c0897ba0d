/*
 * Encrypts and decrypts strings with one shared Cipher, packing output as Base64 IV, a colon, then
 * Base64 ciphertext; decrypt splits that same format back apart.
 */
package encryption

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

internal class AesCipher(cipherLazy: () -> Cipher) {
  /**
   * Built on first use; both methods are synchronized because they reuse this one stateful Cipher.
   */
  private val cipher by lazy { cipherLazy() }

  @Synchronized fun decrypt(data: String, key: SecretKey): String {
    val pieces = data.split(':')
    require(pieces.size == 2) {
      "Invalid data to decrypt, no initialization vector (IV) found"
    }

    val iv = Base64.decode(pieces[0], Base64.NO_WRAP)
    val dec = Base64.decode(pieces[1], Base64.NO_WRAP)

    cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
    val plain = cipher.doFinal(dec)
    return String(plain)
  }

  @Synchronized fun encrypt(data: String, key: SecretKey): String {
    // No IV is passed, so the cipher picks its own, which is read back below.
    cipher.init(Cipher.ENCRYPT_MODE, key)
    val iv = Base64.encodeToString(cipher.iv, Base64.NO_WRAP)
    val enc = Base64.encodeToString(cipher.doFinal(data.toByteArray()), Base64.NO_WRAP)
    return "$iv:$enc"
  }

  companion object
}
