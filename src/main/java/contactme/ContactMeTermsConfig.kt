/*
 * Reads on every access whether the terms link is enabled, which is false unless configured, and
 * the link URL, paired with a ContactMeStringKeys entry.
 */
package contactme

import app.contactme4.ContactMeStringKeys
import app.resources.Settings

class ContactMeTermsConfig {
    val isTermsLinkEnabled: Boolean get() = Settings.getBoolean(
        "CONFIG_contact_me_more_details_enable_terms_and_conditions_link_enabled",
        false,
    )

    val termsLinkUrl: String get() = Settings.requireString(
        "CONFIG_contact_me_more_details_enable_terms_and_conditions_link_url",
        ContactMeStringKeys.terms_of_service_url,
    )
}
