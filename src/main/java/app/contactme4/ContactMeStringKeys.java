/*
 * Maps short constant names to contact-me string resource ids. Each value is only the matching
 * R.string id, so renaming a resource means changing one line here.
 */
package app.contactme4;

/**
 * String resources of the contact-me texts, each the default of its SEMANTICS_/CONFIG_ setting.
 */
public final class ContactMeStringKeys {
    /**
     * The cancel alert: its two button labels, its message and its title.
     */
    public static final int cancel_alert_button_cancel = R.string.contact_me_cancel_alert_button_cancel;
    public static final int cancel_alert_button_delete_draft = R.string.contact_me_cancel_alert_button_delete_draft;
    public static final int cancel_alert_message = R.string.contact_me_cancel_alert_message;
    public static final int cancel_alert_title = R.string.contact_me_cancel_alert_title;
    /**
     * Texts for the title and the details section: the submitted notice, the view title, and the
     * details header and hint.
     */
    public static final int details_submitted_text = R.string.contact_me_details_submitted_text;
    public static final int view_title_text = R.string.contact_me_view_title_text;
    public static final int more_details_header = R.string.contact_me_more_details_header;
    public static final int more_details_hint = R.string.contact_me_more_details_hint;
    /**
     * The error and no-internet alerts each have their own title and message, so the two alerts
     * can read differently. They share one button text.
     */
    public static final int alert_button_text = R.string.contact_me_alert_button_text;
    public static final int error_alert_message = R.string.contact_me_error_alert_message;
    public static final int error_alert_title = R.string.contact_me_error_alert_title;
    public static final int no_internet_alert_message = R.string.contact_me_no_internet_alert_message;
    public static final int no_internet_alert_title = R.string.contact_me_no_internet_alert_title;
    public static final int details_button_text = R.string.contact_me_details_button_text;
    public static final int submit_button_text = R.string.contact_me_submit_button_text;
    public static final int success_indicator_text = R.string.contact_me_success_indicator_text;
    /**
     * Terms of service: the text, the link's own text and the url are separate resources, so the
     * wording and the address can change independently.
     */
    public static final int terms_of_service_text = R.string.contact_me_terms_of_service_text;
    public static final int terms_of_service_url_text = R.string.contact_me_terms_of_service_url_text;
    public static final int terms_of_service_url = R.string.contact_me_terms_of_service_url;
}
