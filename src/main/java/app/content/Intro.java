/*
 * Models onboarding screens stored in the intro table and decides which of them a page should
 * show. getIntros queries rows for a page, filtered by platform, active time window and known
 * types. It binds each row through bindCursor and keeps only those not yet marked shown in
 * PreferenceStore. bindCursor is shared with LOADER, so getColumns and the LOADER SELECT must list
 * the same columns in the same order. IntroType.isEnabled gates the first intro on sign-in and
 * feature state, and markShown records a displayed intro so that later calls skip it.
 */
package app.content;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import app.beacon.BeaconComponent;
import app.config2.AccessibilityStrings;
import app.sync.AttendeeSyncManager;
import app.sync.RestrictionChecker;
import com.pritelor.core.model.ProductCore;
import app.util.Logger;
import app.util.SqliteDB;

public class Intro extends Entity2 implements Serializable {
    /**
     * The three selectColumn entries name mandatory, action_skip and sort_order with a default and
     * an alias; they sit at indexes 9 to 11, which bindCursor reads by position.
     */
    protected static Entity2.ModelLoader LOADER = new Entity2.ModelLoader(
            "SELECT type, title, desc, action_text, action_url, picture_url, bg_url, page, serial, " +
                    SqliteDB.selectColumn("intro", "mandatory", "0", "mandatory") + ", " +
                    SqliteDB.selectColumn("intro", "action_skip", "''", "action_skip") + ", " +
                    SqliteDB.selectColumn("intro", "sort_order", "1", "sort_order") +
                    " FROM intro WHERE serial = ?1") {

        @Override
        protected void bindCursor(Entity2 model, android.database.Cursor cursor) throws SQLException {
            Intro.bindCursor((Intro) model, cursor);
        }
    };

    public enum IntroPage {
        STARTUP
    }

    public enum IntroType {
        PLAIN,
        LOGIN,
        ATTENDEES_OPTIN,
        IMPORT_LINKEDIN,
        IBEACON,
        ACTIVATE_BADGE,
        LOCATION,
        HYBRID_ATTENDANCE;

        /**
         * getIntros consults this only while its list is still empty; PLAIN, LOCATION and
         * HYBRID_ATTENDANCE fall through to the default and always return true.
         */
        public boolean isEnabled() {
            switch (this) {
                case LOGIN:
                    // The login page is offered only while no sync token exists.
                    return !AttendeeSyncManager.getInstance().hasSyncToken();
                case ATTENDEES_OPTIN:
                    // Opt-in needs a signed-in user, the attendee_list feature allowed and the
                    // attendee currently opted out.
                    return isSignedIn() &&
                            RestrictionChecker.getInstance().isFeatureAllowed(RestrictionChecker.Feature.attendee_list) &&
                            AttendeeSyncManager.getInstance().isAttendeeOptedOut();
                case IMPORT_LINKEDIN:
                    return isSignedIn() && AttendeeSyncManager.getInstance().isAttendeeListVisible();
                case IBEACON:
                    return ProductCore.getInstance().getComponent(BeaconComponent.class).getProgressBarElement().isLocationEnabled();
                case ACTIVATE_BADGE:
                    return isSignedIn() && AttendeeSyncManager.getInstance().requiresLoginSync();
                default:
                    return true;
            }
        }

        private boolean isSignedIn() {
            return AttendeeSyncManager.getInstance().hasSyncToken();
        }
    }

    private IntroType type;

    private String desc;

    private String actionText;

    private String actionSkip;

    private String actionUrl;

    private String bgUrl;

    private IntroPage page;

    private boolean mandatory;

    private int sortOrder;

    private static void bindCursor(Intro obj, android.database.Cursor cursor) {
        try {
            // getIntros returns only rows whose type is a lowercase enum name, so this parse
            // succeeds there; rows loaded through LOADER have no such filter, and an unknown value
            // leaves type null. Locale.US keeps upper-casing stable under locales such as Turkish.
            IntroType type = IntroType.valueOf(cursor.getString(0).toUpperCase(Locale.US));

            obj.type = type;
        } catch (IllegalArgumentException e) {
            Logger.logInfo("com.selbero.azimov.model.Intro", "bindCursor", e);
        }
        obj.name = cursor.getString(1);
        obj.desc = cursor.getString(2);
        obj.actionText = cursor.getString(3);
        obj.actionUrl = cursor.getString(4);
        obj.link = cursor.getString(5);
        obj.bgUrl = cursor.getString(6);

        try {
            // An unrecognised page value leaves page unset; IntroPage currently has only STARTUP.
            IntroPage page = IntroPage.valueOf(cursor.getString(7).toUpperCase(Locale.US));

            obj.page = page;
        } catch (IllegalArgumentException e) {
            Logger.logInfo("com.selbero.azimov.model.Intro", "bindCursor", e);
        }

        obj.serial = cursor.getInt(8);

        // Any value other than 1, including the default 0, means the intro is not mandatory.
        obj.mandatory = cursor.getInt(9) == 1;

        obj.actionSkip = cursor.getString(10);
        obj.sortOrder = cursor.getInt(11);

        fillDefaults(obj);

        // Marks the object as loaded, so intros built by getIntros carry their data without a
        // separate load.
        obj.hydrated = true;
    }

    /**
     * Builds a comma-separated SQL list of quoted lowercase names for all eight types, such as
     * 'plain','login',…,'hybrid_attendance'; a comma is added before every item except the first.
     */
    private static String getTypeListSql() {
        StringBuilder sb = new StringBuilder();

        for (IntroType type : EnumSet.allOf(IntroType.class)) {
            if (!sb.toString().equals("")) {
                sb.append(",");
            }
            sb.append("'");
            sb.append(type.name().toLowerCase(Locale.US));
            sb.append("'");
        }

        return sb.toString();
    }

    public static List<Intro> getIntros(IntroPage page) {
        SqliteDB database = ModelDatabase.getDatabaseWrapper();

        // A missing database or intro table yields an immutable empty list rather than an error.
        if (database == null || !SqliteDB.tableExists(database, "intro")) {
            return Collections.emptyList();
        }

        List<Intro> intros = new ArrayList<Intro>();

        String[] columns = getColumns();
        // Every fragment from getWhereClause begins with AND, so the fragments chain directly
        // after page=?; STARTUP is bound as 'startup'.
        String whereClause = "page=?" + getWhereClause();
        String[] whereParams = { page.name().toLowerCase(Locale.US) };

        // try-with-resources closes the cursor; a SQLException is logged, and the intros collected
        // so far are still returned.
        try (Cursor cursor = database.query("intro", columns, whereClause, whereParams, null, null, "sort_order")) {
            while (cursor.moveToNext()) {
                Intro intro = new Intro();
                bindCursor(intro, cursor);

                if (!intro.hasBeenShown()) {
                    // The first intro in the list must be enabled; later ones are added regardless
                    if (!intros.isEmpty() || intro.getType().isEnabled()) {
                        intros.add(intro);
                    }
                }
            }
        } catch (SQLException e) {
            Logger.debug("com.selbero.azimov.model.Intro",
                    "Unable to load intros for page, " + page.name() + ": " + e.getMessage());
        }

        return intros;
    }

    public static String[] getColumns() {
        return new String[] { "type", "title", "desc", "action_text", "action_url", "picture_url", "bg_url", "page", "serial",
                SqliteDB.selectColumn("intro", "mandatory", "0", "mandatory"),
                SqliteDB.selectColumn("intro", "action_skip", "''", "action_skip"),
                SqliteDB.selectColumn("intro", "sort_order", "1", "sort_order") };
    }

    private static String getWhereClause() {
        StringBuilder sb = new StringBuilder();

        // A NULL or empty platform counts as all platforms.
        if (SqliteDB.hasField("intro", "platform")) {
            sb.append("");
            sb.append(" AND (platform IS NULL OR platform = '' OR platform = 'android')");
        }

        if (SqliteDB.hasField("intro", "time_start") && SqliteDB.hasField("intro", "time_stop")) {
            sb.append(" AND");
            // datetime('now') is UTC and the comparison is textual, so stored bounds must use the
            // same 'YYYY-MM-DD HH:MM:SS' form; NULL or empty bounds leave that side open.
            sb.append(" (time_start IS NULL OR time_start = '' OR time_start <= datetime('now'))");
            sb.append(" AND");
            sb.append(" (time_stop IS NULL OR time_stop = '' OR time_stop >= datetime('now'))");
        }

        // The IN test is case-sensitive, so only rows whose type is stored as a lowercase enum
        // name pass, which keeps valueOf in bindCursor from failing.
        sb.append(" AND type IN (" + getTypeListSql() + ")");

        return sb.toString();
    }

    private static void fillDefaults(Intro intro) {
        // Empty labels fall back to localized button strings, so both action getters return text
        // even when the row has none.
        if (TextUtils.isEmpty(intro.actionText)) {
            intro.actionText = AccessibilityStrings.buttonIntroNext();
        }
        if (TextUtils.isEmpty(intro.actionSkip)) {
            intro.actionSkip = AccessibilityStrings.introButtonNext();
        }
    }

    @Override
    public String getTableName() {
        return "intro";
    }

    public String getActionSkip() {
        return actionSkip;
    }

    public String getActionText() {
        return actionText;
    }

    @Override
    protected void hydrate2() {
        LOADER.loadObject(this);
    }

    public String getDescription() {
        return desc;
    }

    public IntroType getType() {
        return type;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean hasBeenShown() {
        // Shown state is kept per serial under a preference key such as
        // PREF_KEY_HAS_BEEN_SHOWN_12, not in the intro table.
        return PreferenceStore.getDefault().getBoolean("PREF_KEY_HAS_BEEN_SHOWN_" + getSerial(), false);
    }

    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * Call this after displaying the intro; from then on, getIntros filters it out.
     */
    public void markShown() {
        PreferenceStore.getDefault().putBoolean("PREF_KEY_HAS_BEEN_SHOWN_" + getSerial(), true);
    }

}
