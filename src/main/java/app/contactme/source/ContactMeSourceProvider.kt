/*
 * An abstract holder of the source. internal limits its visibility to the module.
 */
package app.contactme.source

import app.contact.ContactMeSource

/**
 * Hands the contact-me presenter the source that submits its requests.
 */
abstract class ContactMeSourceProvider {
    internal abstract val source: ContactMeSource
}
