/*
 * Builds the Contact Me service from the product and from a source given by a provider lambda,
 * which must be injected once before createService is called.
 */
package app.contactme4

import app.contactme.source.ContactMeSourceProvider
import app.contactme.service.ContactMeServiceImpl
import discover.repository2.DiscoverSequenceSource
import com.pritelor.core.model.ProductCore

class ContactMeComponentImpl(private val product: ProductCore) : ContactMeComponent {
  override fun initialize() {
  }

  /**
   * getService throws IllegalArgumentException while this is unset, and setProvider throws if it
   * is already set.
   */
  private lateinit var contactMeServiceProvider: () -> DiscoverSequenceSource

  fun getService(): DiscoverSequenceSource {
    require(this::contactMeServiceProvider.isInitialized) { "A ContactMeService provider has not been setup!" }
    // The provider is invoked on every call, so each created service gets whatever source it
    // returns at that moment.
    return contactMeServiceProvider.invoke()
  }

  fun setProvider(provider: () -> DiscoverSequenceSource) {
    require(!this::contactMeServiceProvider.isInitialized) { "ContactMeService provider has already been set!" }
    contactMeServiceProvider = provider
  }

  override fun createService(): ContactMeSourceProvider {
    return ContactMeServiceImpl(product, getService())
  }
}
