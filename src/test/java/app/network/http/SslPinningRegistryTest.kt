/*
 * Checks SslPinningRegistry's host matching after initialize loads its built-in pins. A wildcard
 * pin matches exactly one label below its domain, and never the bare domain or two labels down. An
 * exact pin takes priority over a wildcard, and adding a pin for a host that already has one
 * replaces it.
 */
package app.network.http

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SslPinningRegistryTest {
    private val registry = SslPinningRegistry().apply { initialize() }

    @Test
    fun aWildcardPinCoversOneSubdomainLevelOnly() {
        assertEquals("*.acmeapp.example", registry.findPin("api.acmeapp.example")?.hostname)
        assertNull(registry.findPin("a.b.acmeapp.example"))
        assertNull(registry.findPin("acmeapp.example"))
    }

    @Test
    fun anExactPinWinsOverWildcardsAndHashesGetTheirPrefix() {
        // A bare hash gains the sha256/ prefix, while one that is already prefixed is kept as it
        // is (the next add).
        registry.addPin(registry.createPin("api.acmeapp.example", "abc="))
        val pin = registry.findPin("api.acmeapp.example")
        assertEquals("api.acmeapp.example", pin?.hostname)
        assertEquals(listOf("sha256/abc="), pin?.sha256Hashes?.toList())
        // Adding a pin for the same host replaces it.
        registry.addPin(registry.createPin("api.acmeapp.example", "sha256/def="))
        assertEquals(listOf("sha256/def="), registry.findPin("api.acmeapp.example")?.sha256Hashes?.toList())
        // Four pins in all: replacing the host's pin did not add a second entry for it.
        assertEquals(4, registry.getPins().size)
    }
}
