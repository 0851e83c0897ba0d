package app.account;

import app.component.AppComponent;

/**
 * The attendee's account options that the privacy settings screen shows: which features the
 * event offers, and the attendee's choices for them.
 */
public interface AccountProvider extends AppComponent {

    Features getFeatures();

    Settings getSettings();

    interface Features {
        /** The attendee directory: listing the attendee's profile to other attendees. */
        boolean isDirectoryAvailable();

        boolean isPushAvailable();
    }

    interface Settings {
        boolean isDirectoryEnabled();

        void setDirectoryEnabled(boolean enabled);

        boolean isPushEnabled();

        void setPushEnabled(boolean enabled);
    }
}
