/*
 * Hands the provider to the component. A component of another implementation is skipped, and a
 * second injection into the same instance throws from setProvider.
 */
package app.contactme4

import app.component.ComponentInitializer
import discover.repository2.DiscoverSequenceSource

class ContactMeProviderInjector(
  private val contactMeServiceProvider: () -> DiscoverSequenceSource
) : ComponentInitializer<ContactMeComponent>() {
  override fun initialize(component: ContactMeComponent) {
    val impl = component as? ContactMeComponentImpl ?: return
    impl.setProvider(contactMeServiceProvider)
  }
}
