/*
 * Supplies the contact-me source by wrapping the injected sequence source in a ContactMeRequester.
 * The requester is built once, when the service is constructed.
 */
package app.contactme.service

import app.contact.ContactMeRequester
import app.contact.ContactMeSource
import app.contactme.source.ContactMeSourceProvider
import com.pritelor.core.model.ProductCore
import discover.repository2.DiscoverSequenceSource

/**
 * The contact-me service of the component: requests go through [ContactMeRequester] to the
 * sequence source that the component was injected with.
 */
open class ContactMeServiceImpl(
    private val product: ProductCore,
    sequenceSource: DiscoverSequenceSource
) : ContactMeSourceProvider() {
    override val source: ContactMeSource = ContactMeRequester(sequenceSource)
}
