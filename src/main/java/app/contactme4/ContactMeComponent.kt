package app.contactme4

import app.component.AppComponent
import app.contactme.source.ContactMeSourceProvider

// Component exposing the Contact Me service.
interface ContactMeComponent : AppComponent {
  /**
   * Builds a new service each call, backed by the provider set through injection.
   */
  fun createService(): ContactMeSourceProvider
}
