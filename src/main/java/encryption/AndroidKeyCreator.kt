/*
 * Generates a 256-bit AES key inside the Android Keystore under the given alias, limited to
 * encryption and decryption with CBC and PKCS7 padding, matching the transformation CipherFactory
 * requests.
 */
package encryption

import android.annotation.TargetApi
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

@TargetApi(Build.VERSION_CODES.M) // Requires an Android 6.0 (api 23) device
internal class AndroidKeyCreator(): KeyCreator {
  override fun createKey(alias: String): SecretKey {
    val keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")

    val keyGenSpec = KeyGenParameterSpec.Builder(alias,
      KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
        .setKeySize(256)
        .build()

    // Generating the key stores it in the keystore, so callers can look it up later by alias.
    keyGen.init(keyGenSpec)
    return keyGen.generateKey()
  }
}
