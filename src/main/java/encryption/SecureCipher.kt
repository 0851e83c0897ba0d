/*
 * Binds a keystore key, looked up by alias, to an AesCipher. Construction first tries to refresh
 * the security provider, then creates the key if the alias has none, so that later encrypt and
 * decrypt calls can fetch it. Each call reads the key again and throws InvalidKeyException if it
 * is missing.
 */
package encryption

import android.content.Context
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import java.security.InvalidKeyException

// Requires an Android 6.+ (api 23) device
class SecureCipher(context: Context, private val keyAlias: String) {

  init {
    // Updates the security provider through Google Play services; failures are ignored
    try {
      ProviderInstaller.installIfNeeded(context)
    } catch(e: GooglePlayServicesRepairableException) {
    } catch(e: GooglePlayServicesNotAvailableException) {
    }
  }

  private val keyProvider: KeyProvider = AndroidKeyProvider()
  private val keyCreator: KeyCreator = AndroidKeyCreator()
  private val cipher = AesCipher(CipherFactory)

  /**
   * Must stay below the property declarations, since initializers run in source order and
   * keyProvider would not yet be set if this block came first.
   */
  init {
    if (keyProvider.getKey(keyAlias) == null) {
      keyCreator.createKey(keyAlias)
    }
  }

  @Synchronized fun decrypt(data: String): String {
    val key = keyProvider.getKey(keyAlias) ?:
      throw InvalidKeyException("No valid key found")

    return cipher.decrypt(data, key)
  }

  @Synchronized fun encrypt(data: String): String {
    val key = keyProvider.getKey(keyAlias) ?:
      throw InvalidKeyException("No valid key found")

    return cipher.encrypt(data, key)
  }
}
