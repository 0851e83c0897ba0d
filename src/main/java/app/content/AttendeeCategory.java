/*
 * Represents one attendee category and offers static queries over the attendee_category table. An
 * instance gets its title in one of two ways: TITLE_QUERY fills it when hydrate2 runs, or
 * setCategoryTitle sets it directly. queryCategories builds a cursor loader that lists active
 * categories with linked attendees, optionally narrowed by a top filter and by the user's
 * permissions. hasMultipleCategories runs that query at once and only counts the rows. The loader
 * and getDatabase both return null when DatabaseAccessKt has no open database.
 */
package app.content;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import app.attendee2.DatabaseAccessKt;
import app.sync.SyncPrefs;
import app.util.Logger;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;

public class AttendeeCategory extends Entity2 {
    private static final ModelLoader TITLE_QUERY = new ModelLoader("SELECT title FROM attendee_category WHERE serial = ?1") {
        @Override
        protected SQLiteDatabase getImageUrl() {
            return DatabaseAccessKt.getDatabase();
        }

        @Override
        protected void bindCursor(Entity2 entity, Cursor data) throws net.sqlcipher.SQLException {
            // Column 0 is title, the only column selected, and null is the fallback passed to
            // getStringOrDefault.
            AttendeeCategory atc = (AttendeeCategory) entity;
            atc.name = SqliteDB.getStringOrDefault(data, 0, null);

        }


    };

    public AttendeeCategory(long serial) {
        super(serial);
    }

    @Override
    public String getTableName() {
        return "attendee_category";
    }

    @Override
    public String getTypeName() {
        return "attendee_category";
    }



    @Override
    public String getAdditionalInfo() {
        return "/attendees";
    }

    public static SqlCursorLoader queryAllCategories(Context ctx) {
        return queryCategories(ctx, null);
    }

    /**
     * Runs the unfiltered category query on the calling thread and reports whether it returned
     * more than one row; one category gives false and two give true. A null loader (no database)
     * or an exception while loading leaves the result false.
     */
    public static boolean hasMultipleCategories(Context context) {

        Cursor catCursor = null;

        boolean atLeastTwoCategory = false;
        SqlCursorLoader catQuery = AttendeeCategory.queryAllCategories(context);
        try {
            if (catQuery != null) {
                catCursor = catQuery.loadInBackground();
            }
        } catch (Exception e) {
            Logger.logError("AttendeeCategory", "atLeastTwoCategory", e);
        }

        if (catCursor != null) {

            if (catCursor.getCount() > 1) {
                atLeastTwoCategory = true;
            }

            // The cursor is closed here because nothing else keeps it once the count has been
            // read.
            catCursor.close();

        }

        return atLeastTwoCategory;
    }

    @Override
    protected void hydrate2() {
        TITLE_QUERY.loadObject(this);
    }

    @Override
    protected SqliteDB getDatabase() {
        SQLiteDatabase db = DatabaseAccessKt.getDatabase();
        if(db == null) return null;
        return new SqliteDB(db);
    }



    public void setCategoryTitle(String categoryTitle) {
        // Setting hydrated together with name records that the title is already loaded, which is
        // the job hydrate2 otherwise does through TITLE_QUERY.
        hydrated = true;
        this.name = categoryTitle;
    }



    /**
     * The join to attendee_category_links drops categories with no linked attendee. The attendee
     * and permission joins repeat a category once per attendee, and DISTINCT collapses those rows
     * back to one per category, with serial aliased as _id.
     */
    public static SqlCursorLoader queryCategories(Context context, String withTopOnly) {
        SQLiteDatabase db = DatabaseAccessKt.getDatabase();
        if(db == null) return null;
        SqlQuery builder = new SqlQuery();
        builder.appendSql("SELECT distinct ac.serial AS _id, ac.title, ac.picture_url FROM attendee_category as ac ");
        builder.appendSql("JOIN attendee_category_links AS acl on category = ac.serial");

        // A null or empty withTopOnly skips the top-filter join; otherwise its value is bound as
        // the single IN argument and compared without regard to case.
        if (!TextUtils.isEmpty(withTopOnly)) {
            builder.appendSql(" JOIN attendee AS a ON acl.attendee = a.serial JOIN attendee_top_filter AS atf ON a.attendee_top_filter_ref = atf.uid AND atf.uid IN ( ? ) COLLATE NOCASE");
            builder.addArg(withTopOnly);
        }

        // The top-filter ? comes earlier in the SQL than the permission placeholders, and its
        // argument is added first, so the positional ? marks and the argument order stay aligned.
        boolean hasPermissionTables = Attendee.hasPermissionTables();
        if (hasPermissionTables) {
            builder.appendSql(" JOIN attendee AS at ON acl.attendee = at.serial");
            builder.appendSql(" LEFT JOIN attendee_permission_links AS apl ON at.serial = apl.attendee ");
            builder.appendSql(" LEFT JOIN permission AS p ON p.serial = apl.permission");
        }


        builder.appendSql(" WHERE ac.active = 1");

        if (hasPermissionTables) {
            final StringBuilder permissionsSb = new StringBuilder();
            final List<String> userPermissions = SyncPrefs.getUserPermissions();
            // Permissions are bound args, one ? each. With an empty list one '' is bound, IN (''),
            // so only attendees with no permission link are kept.
            permissionsSb.append(" AND (p.permission IN (");
            permissionsSb.append(SqliteDB.placeholders(Math.max(1, userPermissions.size())));
            // For example, with permissions staff and press, two placeholders are emitted and both
            // values are added as arguments after any top-filter value.
            for (String permission : userPermissions.isEmpty() ? Collections.singletonList("") : userPermissions) builder.addArg(permission);
            permissionsSb.append(") OR p.permission IS NULL)");
            builder.appendSql(permissionsSb.toString());
        }
        builder.appendSql(" ORDER BY ac.sort_order, ac.title");

        return new SqlCursorLoader(context, builder, db);

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // After the exact-class check only serial is compared, so two instances for the same row
        // are equal whatever name each has loaded.
        Entity2 that = (Entity2) o;

        return serial == that.serial;
    }

    @Override
    public String toString() {
        return name();
    }

    /**
     * The category as the profile update sends it: one entry in the shape that get-categories lists
     * (id, category, active).
     */
    public org.json.JSONArray toJson() throws org.json.JSONException {
        // The serial goes in as a number, while active is always the string "1".
        return new org.json.JSONArray().put(new org.json.JSONObject()
                .put("id", serial).put("category", name()).put("active", "1"));
    }
}
