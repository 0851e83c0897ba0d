/*
 * Models one row of the attendee table and builds the cursor loaders that list, filter and search
 * attendees. Every query reads the database returned by DatabaseAccessKt.getDatabase(). When that
 * database is absent, a query gives an empty loader, null, -1 or false instead. The list queries
 * share one column layout (_id, first_name, last_name, picture_url, subtitle). When both
 * permission tables exist, they keep only attendees that have no permission link or a link to one
 * of the user's permissions from SyncPrefs. Details are loaded on demand through DETAILS_QUERY.
 * Data extensions fall back from data_extensions to aux_attendee_data in the encrypted database,
 * then to the signed-in user's own stored values.
 */
package app.content;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import app.attendee2.DatabaseAccessKt;
import app.config2.AppConfig;
import app.favorites.AttendeeFavoriteDao;
import app.favorites.EncryptedDatabaseManager;
import app.sync.AttendeeSync;
import app.sync.AttendeeSyncManager;
import app.sync.SyncPrefs;
import app.util.ActionRouter;
import app.util.AppUtils;
import app.util.CursorUtil;
import app.util.HashUtil;
import app.util.Logger;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;
import session.Profile;
import session.UserKt;
import session.UserManager;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An attendee entity keyed by its serial; instances are cheap to create and only hit the database
 * when hydrated or queried.
 */
public class Attendee extends Entity2 {

    /**
     * Column indexes of the attendee list cursor (queryAttendees selects _id, first_name, last_name,
     * picture_url, subtitle); the list indexes by last name.
     */
    public static final int COLUMN_ID = 0, COLUMN_NAME = 1, COLUMN_COMPANY = 2, COLUMN_IMAGE_URL = 3, COLUMN_SUBTITLE = 4;
    /**
     * Filled by DETAILS_QUERY during hydration; stays null until then or when the database is
     * unavailable.
     */
    String firstName;
    String lastName;
    /**
     * Shared loader for the detail fields; bindCursor reads columns by position, so the SELECT
     * order (first_name, last_name, picture_url) must not change without updating the indexes
     * below.
     */
    private static final ModelLoader DETAILS_QUERY = new ModelLoader("SELECT first_name, last_name, picture_url FROM attendee WHERE serial = ?1") {
        @Override
        protected void bindCursor(Entity2 obj, Cursor cursor) throws SQLException {
            // The loader is only used from hydrate2 of this class, so the object is always an
            // Attendee.
            Attendee entity = (Attendee)obj;
            entity.firstName = SqliteDB.getStringOrDefault(cursor, 0, null);
            entity.lastName = SqliteDB.getStringOrDefault(cursor, 1, null);

            // Builds the display name from the two parts, e.g. "Ada" and "Lovelace" give "Ada
            // Lovelace"; with no last name the first name is used alone.
            if (entity.lastName != null) {
                entity.name = entity.firstName + " " + entity.lastName;
            } else {
                entity.name = entity.firstName;

            }
            // The picture column becomes the entity link, which getDefaultPictureUrl later returns
            // through super.getLink().
            entity.link = SqliteDB.getStringOrDefault(cursor, 2, null);
        }

        // Hands the loader the same attendee database used everywhere else in this class, which
        // may be null.
        @Override
        protected SQLiteDatabase getImageUrl() {
            return DatabaseAccessKt.getDatabase();
        }
    };

    public static int TYPE_0 = 0;
    public static int TYPE_1 = 1;
    public static int TYPE_2 = 2;
    public static int TYPE_3 = 3;
    public static int TYPE_4 = 4;

    /**
     * Category listing: no serial restriction, optional top filter.
     */
    public static SqlCursorLoader queryAttendeesInCategory(Context context, long categoryId, String topFilterRef) {
        return queryAttendees(context, categoryId, null, topFilterRef);
    }

    /**
     * serials is pasted into an IN list, so it must already be a comma-separated list of numbers
     * such as "3,7".
     */
    public static SqlCursorLoader queryAttendeesBySerials(Context context, String serials) {
        return queryAttendees(context, -1, serials, null);
    }

    /**
     * Passes -1 as the category so no category join is added.
     */
    public static SqlCursorLoader queryAttendeesByDisplayTypes(Context context, String serials, String[] types) {
        return queryAttendeesByDisplayType(context, -1, serials, types);
    }

    /**
     * Each filter is optional: categoryId -1, null serials and an empty topFilterRef each leave
     * their clause out. Arguments are added in the same order as their placeholders appear in the
     * SQL (category join, top filter join, then permissions), which the binding relies on.
     */
    public static SqlCursorLoader queryAttendees(Context context, long categoryId, String serials, String topFilterRef) {
        // Without a database an empty loader is returned so callers can still attach it.
        SQLiteDatabase db = DatabaseAccessKt.getDatabase();
        if (db == null) {
            return SqlCursorLoader.create(context);
        }
        SqlQuery builder = new SqlQuery();
        // DISTINCT is needed because the category and permission joins can produce one row per
        // link for the same attendee.
        builder.appendSql("SELECT DISTINCT a.serial AS _id, a.first_name, a.last_name, a.picture_url, a.subtitle FROM attendee a ");
        if (categoryId != -1) {
            builder.appendSql(" JOIN attendee_category_links acl ON acl.attendee = a.serial AND acl.category = ?");
            builder.addArg(Long.toString(categoryId));
        }
        if (!TextUtils.isEmpty(topFilterRef)) {
            builder.appendSql(" JOIN attendee_top_filter atf ON atf.uid = a.attendee_top_filter_ref AND atf.uid IN ( ? )");
            builder.addArg(topFilterRef);
        }

        // Checked once so the join and the WHERE clause below are added together or not at all.
        boolean hasPermissionTables = hasPermissionTables();
        if (hasPermissionTables) {
            builder.appendSql(" LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee  LEFT JOIN permission AS p ON p.serial = apl.permission");
        }
        // Only active attendees with both a non-empty first and last name are listed.
        builder.appendSql(" WHERE a.active = 1");
        builder.appendSql(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");
        if (serials != null) {
            builder.appendSql(" AND a.serial IN (" + serials + ")");
        }
        // An attendee passes when one of its linked permissions is held by the user, or when it
        // has no link at all (the LEFT JOIN yields NULL). Example: links to vip and staff with
        // user permissions [vip] keep the vip row and drop the staff row, and DISTINCT leaves one
        // result.
        if (hasPermissionTables) {
            List<String> attendee_permission_links_permissions = SyncPrefs.getUserPermissions();
            // At least one placeholder is emitted so the IN list is never empty; with no user
            // permissions it is bound to "", so only attendees without permission links remain.
            builder.appendSql(" AND (p.permission IN (" + SqliteDB.placeholders(Math.max(1, attendee_permission_links_permissions.size())) + ") OR p.permission IS NULL)");
            // With two user permissions, e.g. [vip, staff], the clause reads IN (?,?) and both
            // values are bound in list order.
            for (String permission : attendee_permission_links_permissions.isEmpty() ? Collections.singletonList("") : attendee_permission_links_permissions) builder.addArg(permission);
        }
        builder.appendSql(" ORDER BY a.sort_order COLLATE NOCASE");
        return new SqlCursorLoader(context, builder, db);
    }

    /**
     * Same rules as queryAttendees, with a display-type filter instead of the top filter; types
     * must be non-null, and an empty array applies no type filter.
     */
    public static SqlCursorLoader queryAttendeesByDisplayType(Context context, long categoryId, String serials, String[] types) {
        SQLiteDatabase db = DatabaseAccessKt.getDatabase();
        if (db == null) {
            return SqlCursorLoader.create(context);
        }
        SqlQuery builder = new SqlQuery();
        builder.appendSql("SELECT DISTINCT a.serial AS _id, a.first_name, a.last_name, a.picture_url, a.subtitle FROM attendee a ");
        if (categoryId != -1) {
            builder.appendSql(" JOIN attendee_category_links acl ON acl.attendee = a.serial AND acl.category = ?");
            builder.addArg(Long.toString(categoryId));
        }

        boolean hasPermissionTables = hasPermissionTables();
        if (hasPermissionTables) {
            builder.appendSql(" LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee  LEFT JOIN permission AS p ON p.serial = apl.permission");
        }
        builder.appendSql(" WHERE a.active = 1");
        builder.appendSql(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");

        // Each type is wrapped in single quotes inside the SQL, e.g. ["x","y"] becomes IN
        // ('x','y').
        if (types.length > 0) {
            builder.appendSql(" AND a.details_display_type IN ('" + TextUtils.join("','", types) + "')");
        }

        if (serials != null) {
            builder.appendSql(" AND a.serial IN (" + serials + ")");
        }

        if (hasPermissionTables) {
            List<String> attendee_permission_links_permissions = SyncPrefs.getUserPermissions();
            builder.appendSql(" AND (p.permission IN (" + SqliteDB.placeholders(Math.max(1, attendee_permission_links_permissions.size())) + ") OR p.permission IS NULL)");
            for (String permission : attendee_permission_links_permissions.isEmpty() ? Collections.singletonList("") : attendee_permission_links_permissions) builder.addArg(permission);
        }

        builder.appendSql(" ORDER BY a.sort_order COLLATE NOCASE");
        return new SqlCursorLoader(context, builder, db);
    }

    /**
     * Returns a display title for a data extension key, read from the options JSON of the matching
     * attendee details_display row. subtitle_txt is preferred, then title_txt, then the key
     * itself. The key is also returned when there is no database wrapper, no row, empty options or
     * unparsable JSON.
     */
    private String getDisplayTitleFor(String DataExtensionName) {
        SqliteDB dbUtils = ModelDatabase.getDatabaseWrapper();
        String result = DataExtensionName;
        if (null != dbUtils) {
            SqlQuery query = new SqlQuery();
            query.appendSql("SELECT options FROM details_display WHERE type='a' AND data_extension_key = ?");
            query.addArg(DataExtensionName);
            try (Cursor c = dbUtils.rawQueryFromBuilder(query)) {
                if (c.moveToFirst()) {
                    String str = c.getString(0);
                    if (!TextUtils.isEmpty(str)) {
                        try {
                            JSONObject json = new JSONObject(str);
                            // optString yields "" for a missing entry, which the emptiness checks
                            // treat as absent.
                            result = json.optString("subtitle_txt");
                            if (TextUtils.isEmpty(result)) {
                                result = json.optString("title_txt");
                                if (TextUtils.isEmpty(result)) {
                                    result = DataExtensionName;
                                }
                            }
                        } catch (JSONException ex) {
                            Logger.debug(Attendee.class.getSimpleName(), ex.getMessage());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * For the signed-in user's own attendee the large picture comes from the live profile;
     * everyone else, or a missing profile, uses picture_big_url with the stored link as fallback.
     */
    @Override
    public String getPictureUrl() {
        if (AttendeeSyncManager.getInstance().isOwnAttendee(this)) {
            Profile profile = UserKt.getProfile(ProductCore.getInstance().getComponent(UserManager.class));
            if (profile != null) {
                return profile.getPictureBigUrl();
            }
        }
        return getBigPictureOrDefault();
    }

    /**
     * Same own-attendee rule as getPictureUrl, but returns the profile's regular picture URL
     * instead of the large one.
     */
    @Override
    public String getLink() {
        if (AttendeeSyncManager.getInstance().isOwnAttendee(this)) {
            Profile profile = UserKt.getProfile(ProductCore.getInstance().getComponent(UserManager.class));
            if (profile != null) {
                return profile.getPictureUrl();
            }
        }
        return getDefaultPictureUrl();
    }

    /**
     * Bypasses the own-profile override and returns the link loaded from the attendee row.
     */
    public String getDefaultPictureUrl() {
        return super.getLink();
    }

    /**
     * Hydrates first; may still return null when the row or the database is missing.
     */
    public String getFirstName() {
        ensureHydrated();
        return firstName;
    }

    /**
     * Wraps the attendee database in a fresh SqliteDB on each call, or returns null when there is
     * none.
     */
    @Override
    protected SqliteDB getDatabase() {
        SQLiteDatabase db = DatabaseAccessKt.getDatabase();
        if (db == null) {
            return null;
        }
        return new SqliteDB(db);
    }

    /**
     * Maps a serial to its original_serial text; null when there is no database or no matching
     * row.
     */
    public static String getOriginalSerial(long serial) {
        SQLiteDatabase db = DatabaseAccessKt.getDatabase();
        if (db == null) {
            return null;
        }
        String result = null;

        SqlQuery query = new SqlQuery.Builder().columns(new String[]{"original_serial"}).table("attendee").build();
        query.appendSql(" WHERE serial = '" + serial + "'");
        Cursor categories = db.query(query.getSql());
        // If several rows match, the last one read wins.
        while (categories.moveToNext()) {
            result = categories.getString(0);
        }
        CursorUtil.closeQuietly(categories);
        return result;
    }

    /**
     * Without a database the object is marked as not hydrated instead of loading, so its fields
     * stay unset.
     */
    @Override
    protected void hydrate2() {
        if (DatabaseAccessKt.getDatabase() == null) {
            hydrated = false;
            return;
        }
        DETAILS_QUERY.loadObject(this);
    }

    /**
     * Reverse of getOriginalSerial: returns the serial for an original_serial, or -1 when there is
     * no database or no match, with the last matching row winning.
     */
    public static long getSerialForOriginal(String serial) {
        SQLiteDatabase db = DatabaseAccessKt.getDatabase();
        if (db == null) {
            return -1;
        }
        long result = -1;

        SqlQuery query = new SqlQuery.Builder().columns(new String[]{"serial"}).table("attendee").build();
        query.appendSql(" WHERE original_serial = ?");
        query.addArg(String.valueOf(serial));
        Cursor categories = db.rawQuery(query.getSql(), query.getArgs());
        while (categories.moveToNext()) {
            result = categories.getLong(0);
        }
        CursorUtil.closeQuietly(categories);
        return result;
    }


    @Override
    public String getTableName() {
        return "attendee";
    }

    /**
     * Builds a new Attendee for the serial only so ActionRouter can identify which entity to
     * refresh.
     */
    public static void notifyAttendeeChanged(long attendeeSerial) {
        ActionRouter.refresh(new Attendee(attendeeSerial));
    }

    @Override
    public String getTypeName() {
        return "attendee";
    }

    public Attendee(long serial) {
        super(serial);
    }

    @Override
    public String getUrlPrefix() {
        return "a";
    }

    /**
     * Selection state is the attendee's favorite flag from AttendeeFavoriteDao.
     */
    @Override
    public boolean isSelectable() {
        return AttendeeFavoriteDao.isFavorite(Controller.getAppContext(), serial);
    }

    /**
     * The returned view type comes entirely from AttendeeFavoriteDao.cycleState for the current
     * view.
     */
    @Override
    public int getViewType(Context context, int currentView) {
        return AttendeeFavoriteDao.cycleState(context, this, currentView);
    }

    @Override
    public String getCategoryNames() {
        return "";
    }

    /**
     * True only when both the permission table and the attendee_permission_links table exist.
     * Every permission-aware query depends on this, because joining a missing table would fail.
     */
    public static boolean hasPermissionTables() {
        SQLiteDatabase db = DatabaseAccessKt.getDatabase();
        if (db == null) {
            return false;
        }
        SQLiteStatement stmt = null;
        try {
            // One compiled statement is reused by rebinding parameter 1 for each table name.
            stmt = db.compileStatement("SELECT COUNT(*) FROM sqlite_master WHERE type = \"table\" AND tbl_name = ?");
            stmt.bindString(1, "permission");
            boolean permissionTableExists = stmt.simpleQueryForLong() > 0;
            stmt.bindString(1, "attendee_permission_links");
            boolean attendeePermissionLinksExists = stmt.simpleQueryForLong() > 0;
            return permissionTableExists && attendeePermissionLinksExists;
        } catch (SQLiteException e) {
            // Any lookup failure is treated as the tables being absent, so queries run without
            // permission filtering.
            return false;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Extends the existence check with the permission rule: an existing attendee counts only if it
     * has no permission links or shares at least one permission with the user. Example: links
     * [vip] and user permissions [staff] give false.
     */
    @Override
    public boolean hasSerial() {
        boolean hasAttendee = super.hasSerial();
        if (hasAttendee && hasPermissionTables()) {
            SqlQuery subquery = new SqlQuery();
            subquery.appendSql("SELECT p.permission FROM permission p JOIN attendee_permission_links AS apl ON p.serial = apl.permission WHERE apl.attendee = ?");
            subquery.addArg(Long.toString(getSerial()));
            SQLiteDatabase db = DatabaseAccessKt.getDatabase();
            if (db != null) {
                Cursor cursor = db.rawQuery(subquery.getSql(), subquery.getArgs());
                // Zero links means the attendee is unrestricted and keeps the result from
                // super.hasSerial().
                int permissionLinksLength = cursor.getCount();

                if (permissionLinksLength != 0) {
                    boolean hasPermissions = false;
                    List<String> userPermissions = SyncPrefs.getUserPermissions();
                    // Stops at the first linked permission the user holds.
                    while (cursor.moveToNext()) {
                        hasPermissions = userPermissions.contains(cursor.getString(0));
                        if (hasPermissions) {
                            break;
                        }
                    }

                    if (!hasPermissions) {
                        hasAttendee = false;
                    }
                }

                CursorUtil.closeQuietly(cursor);
            }
        }
        return hasAttendee;
    }

    @Override
    public String getAdditionalInfo() {
        return "/attendee";
    }

    /**
     * Searches attendees whose search column contains the whole text or any whitespace-separated
     * word of it. Results are ranked by a bonus score, then last name. types may be null or empty
     * to skip the display-type filter.
     */
    public static SqlCursorLoader searchAttendees(Context context, String text, String[] types) {
        SQLiteDatabase db = DatabaseAccessKt.getDatabase();
        if (db == null) {
            return SqlCursorLoader.create(context);
        }
        SqlQuery builder = new SqlQuery();
        StringBuilder argsResultString = new StringBuilder();
        StringBuilder rawQueryResultString = new StringBuilder();
        List<String> bonusArgs = new ArrayList<>();
        List<String> matchArgs = new ArrayList<>();
        // LIKE(pattern, search) is 1 or 0, so each term adds its weight when the pattern matches.
        // Weights: exact 300, leading word 140, inner word 120, trailing word 80, prefix 75,
        // suffix 50, substring 25.
        argsResultString.append(" LIKE(?, search) * 300 + \n LIKE(?, search) * 140 + \n LIKE(?, search) * 120 + \n LIKE(?, search) * 80 + \n LIKE(?, search) * 75 + \n LIKE(?, search) * 50 + \n LIKE(?, search) * 25 ");
        // Patterns in the same order as the weights. Example: text "ann" against "ann smith"
        // matches "ann %" (140), "ann%" (75) and "%ann%" (25), for a bonus of 240.
        Collections.addAll(bonusArgs, text, text + " %", "% " + text + " %", "% " + text, text + "%", "%" + text, "%" + text + "%");
        rawQueryResultString.append("search LIKE ? \n");
        // The WHERE filter starts with a plain substring match of the whole text.
        matchArgs.add("%" + text + "%");
        // Multi-word text adds, for each word, 25 bonus points when that word appears and an OR
        // branch so rows matching any single word also qualify.
        if (Pattern.compile("\\s").matcher(text).find()) {
            String[] keywords = text.split("\\s");
            for (String key : keywords) {
                argsResultString.append(" + LIKE(?, search) * 25");
                bonusArgs.add("%" + key + "%");
                rawQueryResultString.append(" OR search LIKE ? \n");
                matchArgs.add("%" + key + "%");
            }
        }

        String joinString = "";
        String permissionsSearchString = "";
        List<String> permissionArgs = Collections.emptyList();
        boolean hasPermissionTables = hasPermissionTables();
        // Same permission rule as queryAttendees, kept as strings because the SQL is assembled in
        // one piece below.
        if (hasPermissionTables) {
            List<String> attendee_permission_links_permissions = SyncPrefs.getUserPermissions();
            permissionsSearchString = " AND (p.permission IN (" + SqliteDB.placeholders(Math.max(1, attendee_permission_links_permissions.size())) + ") OR p.permission IS NULL)";
            permissionArgs = attendee_permission_links_permissions.isEmpty() ? Collections.singletonList("") : attendee_permission_links_permissions;
            joinString = " LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee  LEFT JOIN permission AS p ON p.serial = apl.permission";
        }

        String typeSearchString = "";
        if (types != null && types.length > 0) {
            typeSearchString = " AND details_display_type IN ('" + TextUtils.join("','", types) + "')";
        }

        // The bonus expression sits in the inner SELECT list and the match patterns in its WHERE
        // clause. Placeholders therefore occur as bonus, then match, then permission, and the
        // binding loops below follow that order.
        String MAIN_SEARCH = "SELECT serial AS _id, first_name, last_name, picture_url, subtitle, bonus FROM (SELECT DISTINCT *, " + argsResultString.toString() + " + 0 AS bonus  FROM  attendee AS a" + joinString +
                " WHERE a.active = 1 AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> ''  AND " +
                "(" + rawQueryResultString.toString() + ")" + permissionsSearchString + typeSearchString;
        // Ordering and the optional LIMIT are inside the subquery, before the closing parenthesis
        // added afterwards.
        MAIN_SEARCH += " ORDER BY bonus desc, last_name asc";
        // An empty or unparsable configured limit leaves -1, meaning no LIMIT clause.
        String searchResultsLimit = AppConfig.getSearchResultsLimit();
        int limit = -1;
        if (AppUtils.isNotEmpty(searchResultsLimit)) {
            limit = HashUtil.parseIntOrDefault(searchResultsLimit, limit);
        }
        if (limit > -1) {
            MAIN_SEARCH += " LIMIT " + limit;
        }
        MAIN_SEARCH += ")";
        builder.appendSql(MAIN_SEARCH);
        // Bind in placeholder order: bonus patterns, then match patterns, then permissions.
        for (String arg : bonusArgs) {
            builder.addArg(arg);
        }
        for (String arg : matchArgs) {
            builder.addArg(arg);
        }
        for (String arg : permissionArgs) {
            builder.addArg(arg);
        }
        Logger.verbose(Attendee.class.getSimpleName(), "Search: " + MAIN_SEARCH);
        SqlCursorLoader ret = new SqlCursorLoader(context, builder, db);
        return ret;
    }

    /**
     * Reads the first aux_attendee_data value (lowest sort_order) for this attendee and key from
     * the encrypted database. A failing query is logged and yields null, as does a missing row.
     */
    public String getAuxDataByKey(String key) {
        SqlQuery query = buildAuxDataQuery(key);

        Cursor cursor = null;
        try {
            cursor = EncryptedDatabaseManager.getInstance().getDatabase().rawQuery(query.getSql(), query.getArgs());
        } catch (Exception ex) {
            Logger.error(Attendee.class.getSimpleName(), "getAuxDataExtensionByKey(" + key + ")");
        }

        String value = null;
        if (cursor != null) {
            // Column 1 is value in the layout built by buildAuxDataQuery.
            if (cursor.moveToFirst()) {
                value = cursor.getString(1);
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Produces the same nine-column layout as buildDataExtensionQuery, so cursors from either
     * source can be read the same way. Rows are matched by key, by the "a" prefix in table_name
     * and by this serial.
     */
    protected SqlQuery buildAuxDataQuery(String key) {
        SqlQuery query = new SqlQuery();
        query.appendSql("SELECT sort_order as _id, value, title, subtitle, link, picture_url, table_name, serial_ref, serial FROM aux_attendee_data WHERE key = ? AND table_name = ? AND serial_ref = ? ORDER BY sort_order");
        query.addArg(key);
        query.addArg(getUrlPrefix());
        query.addArg(Long.toString(getSerial()));
        return query;
    }

    /**
     * Looks up a value in order: the base data extension, then aux_attendee_data when attendee
     * sync is enabled, then the user's own stored data when this attendee is the signed-in user.
     * Returns null without consulting any source if the attendee database is missing.
     */
    @Override
    public String getDataExtension(String key) {
        if (DatabaseAccessKt.getDatabase() == null) {
            return null;
        }

        String value = super.getDataExtension(key);
        if (AttendeeSync.isAttendeeEnabled() && TextUtils.isEmpty(value)) {
            value = getAuxDataByKey(key);
        }

        if (TextUtils.isEmpty(value)) {
            AttendeeSyncManager manager = AttendeeSyncManager.getInstance();
            // Only the signed-in user's own attendee falls back to values kept in SyncPrefs.
            if (manager.getUserId() == getSerial()) {
                String userValue = SyncPrefs.getUserData(key);
                if (!TextUtils.isEmpty(userValue)) {
                    value = userValue;
                }
            }
        }
        return value;
    }

    /**
     * Chooses the cursor source for a data extension key. With attendee sync enabled it always
     * uses aux_attendee_data from the encrypted database. For the signed-in user with a stored
     * value it uses a one-row literal cursor, and otherwise the data_extensions table.
     */
    @Override
    public SqlCursorLoader createDataExtensionCursor(String key) {
        Context context = Controller.getAppContext();
        SQLiteDatabase db = DatabaseAccessKt.getDatabase();
        if (db == null) {
            return SqlCursorLoader.create(context);
        }
        if (AttendeeSync.isAttendeeEnabled()) {
            return new SqlCursorLoader(context, buildAuxDataQuery(key), EncryptedDatabaseManager.getInstance().getDatabase());
        } else {
            AttendeeSyncManager manager = AttendeeSyncManager.getInstance();
            // The literal row keeps the nine-column layout: the user value fills both the value
            // and title slots and the display title fills subtitle. Quoting doubles apostrophes,
            // e.g. O'Neil becomes O''Neil.
            if (manager.getUserId() == getSerial()) {
                String userValue = SyncPrefs.getUserData(key);
                if (!TextUtils.isEmpty(userValue)) {
                    String title = getDisplayTitleFor(key);
                    // values are placed inside single-quoted SQL literals
                    String quotedValue = userValue.replace("'", "''");
                    String quotedTitle = String.valueOf(title).replace("'", "''");
                    SqlQuery query = new SqlQuery();
                    query.appendSql("SELECT 0 as _id, '" + quotedValue + "', '" + quotedValue + "', '" + quotedTitle + "', '', '', '', '', 0");
                    return new SqlCursorLoader(context, query, db);
                }
            }
        }
        // Default path, used also when the own user has no stored value.
        return new SqlCursorLoader(Controller.getAppContext(), buildDataExtensionQuery(key), db);
    }

    /**
     * The constant 'a' and -1 stand in the table_name and serial slots so this cursor matches the
     * aux_attendee_data layout column for column.
     */
    @Override
    protected SqlQuery buildDataExtensionQuery(String key) {
        SqlQuery query = new SqlQuery();
        query.appendSql("SELECT sort_order as _id, value, title, subtitle, link, picture_url, 'a', serial_ref, -1 FROM data_extensions WHERE key = ? AND serial_ref = ? ORDER BY sort_order");
        query.addArg(key);
        query.addArg(Long.toString(getSerial()));
        return query;
    }

    public String getLastName() {
        ensureHydrated();
        return lastName;
    }

    /**
     * Prefers the picture_big_url data extension, with its full fallback chain, and otherwise
     * returns the link stored on the attendee row.
     */
    public String getBigPictureOrDefault() {
        String link = getDataExtension("picture_big_url");
        if (TextUtils.isEmpty(link)) {
            link = getDefaultPictureUrl();
        }
        return link;
    }
}
