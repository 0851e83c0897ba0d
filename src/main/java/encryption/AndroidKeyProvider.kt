/*
 * Looks up a secret key by alias in the Android Keystore, loaded at construction, returning null
 * when the entry is absent or not a secret key.
 */
package encryption

import android.annotation.TargetApi
import android.os.Build
import java.security.KeyStore
import javax.crypto.SecretKey

@TargetApi(Build.VERSION_CODES.M) // Requires an Android 6.0 (api 23) device
internal class AndroidKeyProvider(private val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }): KeyProvider {

  override fun getKey(alias: String): SecretKey? = keyStore.getKey(alias, null) as? SecretKey
}
