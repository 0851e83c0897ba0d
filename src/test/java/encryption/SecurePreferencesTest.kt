/*
 * Exercises SecurePreferenceRegistry on the Robolectric application context. The tests cover
 * per-event stores, a global store, reading back through a new registry, and clearing one event's
 * store.
 */
package encryption

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import keystore.AndroidKeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The encrypted preferences store: values are kept encrypted on disk, read back plain, one store
 * per event, and an event's store is cleared on its own.
 */
@RunWith(RobolectricTestRunner::class)
class SecurePreferencesTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        // Installed before each test so the registry can create and find its key in the
        // AndroidKeyStore provider.
        AndroidKeyStoreStandIn.install()
        context = ApplicationProvider.getApplicationContext()
    }

    @Test
    fun storesValuesEncryptedAndReadsThemBack() {
        val registry = SecurePreferenceRegistry(context)
        registry.getPrefs("seedconf").putString("external_password", "s3cret")

        // Reads the raw SharedPreferences file behind event "seedconf"; the stored string must
        // differ from the plain value.
        val onDisk = context.getSharedPreferences("com.pritelor.core.preferences.seedconf", Context.MODE_PRIVATE)
            .getString("external_password", null)
        assertNotEquals("s3cret", onDisk)
        // a new registry (as after a restart) decrypts with the key kept in the key store
        assertEquals("s3cret", SecurePreferenceRegistry(context).getPrefs("seedconf").getString("external_password", null))
    }

    @Test
    fun clearingAnEventKeepsOtherStores() {
        val registry = SecurePreferenceRegistry(context)
        registry.getPrefs("seedconf").putString("k", "event")
        registry.getPrefs("other").putString("k", "other")
        registry.getGlobalPrefs().putString("k", "global")

        // Only the named event's store is cleared; the other event's store and the global store
        // keep their "k".
        registry.clearEventPrefs("seedconf")

        assertNull(registry.getPrefs("seedconf").getString("k", null))
        assertEquals("other", registry.getPrefs("other").getString("k", null))
        assertEquals("global", registry.getGlobalPrefs().getString("k", null))
    }
}
