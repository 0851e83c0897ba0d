/*
 * Splits the account into four small parts (features, settings, push registration and credential),
 * each fetched from the provider, so callers ask only for the part they use.
 */
package app.account;

import app.component.AppComponent;

/**
 * The attendee's account options that the privacy settings screen shows: which features the
 * event offers, and the attendee's choices for them.
 */
public interface AccountProvider extends AppComponent {

    /**
     * What the event offers; these are read-only answers.
     */
    Features getFeatures();

    /**
     * The attendee's choices, which the caller can both read and write.
     */
    Settings getSettings();

    /** The device's push registration, sent with the attendee's login. */
    PushRegistration getPushRegistration();

    /** The attendee's sign-in name, sent with a token refresh. */
    Credential getCredential();

    interface PushRegistration {
        /** The push token; null when the device has none. */
        String getToken();

        /** The login parameter the token is sent under. */
        String getParamName();
    }

    interface Credential {
        /**
         * The name the credential value is sent under, paired with getValue.
         */
        String getKey();

        String getValue();
    }

    interface Features {
        /** The attendee directory: listing the attendee's profile to other attendees. */
        boolean isDirectoryAvailable();

        /**
         * Whether push can be offered at all; the attendee's choice is in Settings.
         */
        boolean isPushAvailable();
    }

    interface Settings {
        boolean isDirectoryEnabled();

        /**
         * Changes only the attendee's choice, not whether the feature is available.
         */
        void setDirectoryEnabled(boolean enabled);

        boolean isPushEnabled();

        void setPushEnabled(boolean enabled);
    }
}
