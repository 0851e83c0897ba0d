/*
 * Groups the contact-me strings, such as alert titles, messages, button labels and hints, behind
 * read-only properties. Each property is recomputed on every read by calling
 * Settings.requireString with a SEMANTICS_ key paired with a ContactMeStringKeys entry. Nothing is
 * cached and the class holds no state, so a change in Settings shows on the next read.
 */
package contactme

import app.contactme4.ContactMeStringKeys
import app.resources.Settings

class ContactMeSemantics {
    val cancelButton: String get() = Settings.requireString(
        "SEMANTICS_contact_me_cancel_alert_button_cancel",
        ContactMeStringKeys.cancel_alert_button_cancel,
    )

    val deleteDraftButton: String get() = Settings.requireString(
        "SEMANTICS_contact_me_cancel_alert_button_delete_draft",
        ContactMeStringKeys.cancel_alert_button_delete_draft,
    )

    val cancelAlertMessage: String get() = Settings.requireString(
        "SEMANTICS_contact_me_cancel_alert_message",
        ContactMeStringKeys.cancel_alert_message,
    )

    val cancelAlertTitle: String get() = Settings.requireString(
        "SEMANTICS_contact_me_cancel_alert_title",
        ContactMeStringKeys.cancel_alert_title,
    )

    /**
     * Its Settings key shares the details_display prefix with displayButtonText, but the two are
     * paired with different string keys: details_submitted_text and details_button_text.
     */
    val submittedText: String get() = Settings.requireString(
        "SEMANTICS_contact_me_details_display_submitted_text",
        ContactMeStringKeys.details_submitted_text,
    )

    val viewTitle: String get() = Settings.requireString(
        "SEMANTICS_contact_me_view_title",
        ContactMeStringKeys.view_title_text,
    )

    val detailsHeader: String get() = Settings.requireString(
        "SEMANTICS_contact_me_more_details_header",
        ContactMeStringKeys.more_details_header,
    )

    val detailsHint: String get() = Settings.requireString(
        "SEMANTICS_contact_me_more_details_hint_text",
        ContactMeStringKeys.more_details_hint,
    )

    /**
     * Shares ContactMeStringKeys.alert_button_text with noInternetAlertButton, so both alerts use
     * the same string key while keeping separate SEMANTICS_ keys.
     */
    val errorAlertButton: String get() = Settings.requireString(
        "SEMANTICS_contact_me_error_alert_button",
        ContactMeStringKeys.alert_button_text,
    )

    val errorAlertMessage: String get() = Settings.requireString(
        "SEMANTICS_contact_me_error_alert_message",
        ContactMeStringKeys.error_alert_message,
    )

    val errorAlertTitle: String get() = Settings.requireString(
        "SEMANTICS_contact_me_error_alert_title",
        ContactMeStringKeys.error_alert_title,
    )

    /**
     * Uses the same string key as errorAlertButton; only the Settings key differs.
     */
    val noInternetAlertButton: String get() = Settings.requireString(
        "SEMANTICS_contact_me_no_internet_alert_button",
        ContactMeStringKeys.alert_button_text,
    )

    val noInternetAlertMessage: String get() = Settings.requireString(
        "SEMANTICS_contact_me_no_internet_alert_message",
        ContactMeStringKeys.no_internet_alert_message,
    )

    val noInternetAlertTitle: String get() = Settings.requireString(
        "SEMANTICS_contact_me_no_internet_alert_title",
        ContactMeStringKeys.no_internet_alert_title,
    )

    val displayButtonText: String get() = Settings.requireString(
        "SEMANTICS_contact_me_details_display_button_text",
        ContactMeStringKeys.details_button_text,
    )

    val submitButtonText: String get() = Settings.requireString(
        "SEMANTICS_contact_me_submit_button_text",
        ContactMeStringKeys.submit_button_text,
    )

    val successIndicatorText: String get() = Settings.requireString(
        "SEMANTICS_contact_me_more_details_success_indicator",
        ContactMeStringKeys.success_indicator_text,
    )

    val termsOfService: String get() = Settings.requireString(
        "SEMANTICS_contact_me_terms_of_service",
        ContactMeStringKeys.terms_of_service_text,
    )

    /**
     * Its Settings key sits among the terms-link keys that ContactMeTermsConfig reads, and it is
     * paired with terms_of_service_url_text, not the terms_of_service_text used by termsOfService.
     */
    val termsLinkButtonText: String get() = Settings.requireString(
        "SEMANTICS_contact_me_more_details_enable_terms_and_conditions_link_button_text",
        ContactMeStringKeys.terms_of_service_url_text,
    )
}
