/*
 * Each of the four parts is one anonymous object kept in a final field, and the getters hand out
 * those same objects. None of them caches anything: every call reads the sync manager, push
 * config, sync preferences, app preferences or core state store afresh. The answers therefore
 * follow changes made elsewhere, including those made through setDirectoryEnabled and
 * setPushEnabled.
 */
package app.account;

import com.pritelor.core.model.ProductCore;

import app.content.PreferenceStore;
import app.jallavel.UrbanAirshipConfig;
import app.sync.AttendeeSyncManager;
import app.sync.SyncPrefs;

/**
 * The directory needs a signed-in attendee (the profile is theirs); push needs the push service's
 * app keys. The directory choice is the attendee-list opt-out that the profile sync keeps; the push
 * choice is kept in the app's preferences. Logins carry the push service's token (push_token) and
 * token refreshes the stored username.
 */
public class DefaultAccountProvider implements AccountProvider {

    private final Features features = new Features() {
        @Override
        public boolean isDirectoryAvailable() {
            // The directory is available once the sync manager holds a sync token, checked on each
            // call.
            return AttendeeSyncManager.getInstance().hasSyncToken();
        }

        @Override
        public boolean isPushAvailable() {
            // Builds a new config on each call and asks it whether app keys are present.
            return new UrbanAirshipConfig().hasAppKeys();
        }
    };

    private final Settings settings = new Settings() {
        @Override
        public boolean isDirectoryEnabled() {
            // The stored value is an opt-out, so it is inverted. Only a stored Boolean true counts
            // as opted out; false, null or a non-Boolean value all read as enabled.
            return !Boolean.TRUE.equals(SyncPrefs.getPreference("Sync_user_attendee_list_opt_out", false));
        }

        @Override
        public void setDirectoryEnabled(boolean enabled) {
            // Stores the inverse, so enabling the directory writes false to the opt-out key.
            SyncPrefs.putPreference("Sync_user_attendee_list_opt_out", !enabled);
        }

        @Override
        public boolean isPushEnabled() {
            // Defaults to true, so push counts as enabled until the attendee turns it off.
            return PreferenceStore.getDefault().getBoolean("PREF_PUSH_ENABLED", true);
        }

        @Override
        public void setPushEnabled(boolean enabled) {
            PreferenceStore.getDefault().putBoolean("PREF_PUSH_ENABLED", enabled);
        }
    };

    private final PushRegistration pushRegistration = new PushRegistration() {
        @Override
        public String getToken() {
            // Read from the core account component's state store on every call; nothing is cached
            // here.
            return ProductCore.getInstance().getComponent(features.AccountProvider.class).getStateStore().getPushToken();
        }

        @Override
        public String getParamName() {
            return "push_token";
        }
    };

    private final Credential credential = new Credential() {
        @Override
        public String getKey() {
            return "username";
        }

        @Override
        public String getValue() {
            // The cast throws ClassCastException if a non-String is stored under the key.
            String username = (String) SyncPrefs.getPreference("Sync_username", "");
            // An empty stored name is returned as null, so callers see a single no-name value.
            return username.isEmpty() ? null : username;
        }
    };

    @Override
    public PushRegistration getPushRegistration() {
        return pushRegistration;
    }

    @Override
    public Credential getCredential() {
        return credential;
    }

    @Override
    public Features getFeatures() {
        return features;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }
}
