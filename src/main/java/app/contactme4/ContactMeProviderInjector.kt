package app.contactme4

import app.component.ComponentInjector
import discover.repository2.DiscoverSequenceSource

class ContactMeProviderInjector(
  private val contactMeServiceProvider: () -> DiscoverSequenceSource
) : ComponentInjector<ContactMeComponent>() {
  override fun inject(component: ContactMeComponent) {
    // Only ContactMeComponentImpl can take a provider; any other implementation is left untouched.
    val impl = component as? ContactMeComponentImpl ?: return
    impl.setProvider(contactMeServiceProvider)
  }
}
