/*
 * Loads event categories from the local SQLite database, either one category at a time or as lists
 * for a cursor-backed loader. hydrate2 fills a single category through CATEGORY_LOADER, which
 * reads the name, picture URL and top filter reference by serial. For a list, createListLoader
 * passes fixed options to createLoader, which wraps the SQL built by buildQuery in an
 * SqlCursorLoader. Before using the top filter link table, the show_in_list column or the
 * left_image_url column, buildQuery checks that each one exists.
 */
package app.content;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import net.sqlcipher.SQLException;

import app.resources.StringIds;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;

/**
 * Several events can be added to a category.
 */
public class EventCategory extends Category {
    /**
     * Top filter reference, read from column 2 of CATEGORY_LOADER's query.
     */
    private int topFilterRef;

    /**
     * The serial is bound to ?1, and columns are read by position, so the SELECT list and
     * bindCursor must stay in the same order.
     */
    static final DataObject.CursorLoader CATEGORY_LOADER = new DataObject.CursorLoader(
            "SELECT name, picture_url, top_filter_ref FROM event_category WHERE serial = ?1") {
        @Override
        protected void bindCursor(DataObject dataObject, Cursor cursor) throws SQLException {
            // Because of this cast, the loader may only be given EventCategory instances.
            EventCategory category = (EventCategory) dataObject;
            category.name = cursor.getString(0);
            // getStringOrDefault is given a null default, so a NULL picture_url leaves link null
            // instead of an empty string.
            category.link = SqliteDB.getStringOrDefault(cursor, 1, null);
            category.topFilterRef = cursor.getInt(2);
        }
    };

    public static SqlCursorLoader createListLoader(Context context, long topFilterRef, long currentRef, String selected, boolean showAll, String eventSerials) {
        // Always false here, so list rows carry a literal 0 as num_events rather than a
        // per-category event count. alwaysIncludeChildren is passed as true, so child serials are
        // always collected.
        boolean showAllEvents = false;
        return createLoader(context, topFilterRef, currentRef, selected, showAll,
                SqliteDB.fieldExists(ModelDatabase.getDatabaseWrapper(),"event_category","show_in_list")
                        ? " AND cat.show_in_list = 1"
                        : "", eventSerials, showAllEvents, true);
    }

    private static SqlCursorLoader createLoader(Context context, long topFilterRef, long currentRef, String selected, boolean showAll, String condition, String eventSerials, boolean showAllEvents, boolean alwaysIncludeChildren) {
        SqlQuery query = buildQuery(context, topFilterRef, currentRef, selected, showAll, condition, eventSerials, showAllEvents, alwaysIncludeChildren);
        return new SqlCursorLoader(context, query);
    }

    private static SqlQuery buildQuery(Context context, long topFilterRef, long currentRef, String selected, boolean showAllOption, String condition, String extraJoins, boolean showAllEvents, boolean alwaysIncludeChildren) {
        String subCategories = "";
        boolean showAll = false;
        String allLabel = context.getString(StringIds.allEvents);
        boolean tfLinksExist = SqliteDB.tableExistsCached(ModelDatabase.getDatabaseWrapper(), "event_category_top_filter_links");
        String join = extraJoins == null ? "" : extraJoins;
        // When the link table exists, the top filter is matched through an inner join. Otherwise
        // filterClause below filters on the top_filter_ref column. A value of -1 means there is no
        // top filter.
        if (topFilterRef != -1 && tfLinksExist) {
            join += " JOIN event_category_top_filter_links ON event_category_top_filter_links.event_category = cat.serial AND event_category_top_filter_links.top_filter = " + topFilterRef;
        }

        String filterClause = "";
        if (!tfLinksExist && topFilterRef != -1) { // Top filter column
            filterClause = " AND (cat.top_filter_ref=" + topFilterRef + ") ";
        }

        String parentClause;
        // With -1, only root categories are listed, meaning those that never appear as a child at
        // depth above 0 in the closure table. Any other value lists only the direct children
        // (depth 1) of that category.
        if (currentRef == -1) {
            parentClause = " AND cat.serial not in ( select child_ref from event_category_closure where depth > 0)";
        } else {
            parentClause = " AND ecc.parent_ref=" + currentRef + " AND  ecc.depth = 1 ";
        }

        // These seven columns line up with the main SELECT for the UNION: id -1, the count of all
        // events, the localized label, an empty picture, sort value -1, 0 for children and an
        // empty left image. The -1 sort value puts this row ahead of categories whose sort order
        // is 0 or more.
        String allOptionQuery = "SELECT -1 as _id, " +
                "(SELECT COUNT(serial) FROM event), " +
                "'" + allLabel + "' as name, '', -1, 0, ''";

        if (showAllOption) {
            showAll = true;
        }

        // selected is a comma-separated id list spliced into IN. It keeps categories that share at
        // least one event with a selected category, through the links2 join, which is added only
        // when selected is non-empty.
        if (!TextUtils.isEmpty(selected)) {
            subCategories = " AND links2.event_category IN ("+selected+") ";
        }

        // group_concat gives a comma-separated list of direct child serials, or NULL for a leaf.
        // The literal 0 alternative keeps the column count the same. GROUP BY cat.serial folds the
        // fan-out from the child, closure and link joins into one row per category.
        String extraFields = alwaysIncludeChildren
                ? "group_concat(child.serial) as children"
                : " 0";

        // Main query
        String query = "SELECT " +
                "cat.serial AS _id," + (showAllEvents ? " count(distinct(links.event)) as num_events," : "0 as num_events,") +
                " cat.name, cat.picture_url, IFNULL(cat.sort_order, 0)," +
                extraFields +
                (SqliteDB.hasField("event_category", "left_image_url") ?
                        " , cat.left_image_url" : ", ''") +
                " FROM event_category AS cat " + (alwaysIncludeChildren ? " LEFT JOIN event_category AS child ON child.parent_ref = cat.serial " : "") +
                " LEFT JOIN event_category_closure AS ecc ON ecc.child_ref = cat.serial " +
                " LEFT JOIN event_category_closure AS ecc2 ON ecc2.parent_ref = ecc.child_ref " +
                " LEFT JOIN event_event_category_links AS links ON ecc2.child_ref = links.event_category " +
                (TextUtils.isEmpty(selected) ? "" : " LEFT JOIN event_event_category_links AS links2 ON links2.event = links.event ") +
                (join != null ? join : "") +
                " WHERE 1 " +
                filterClause + parentClause + condition + subCategories +
                " GROUP BY cat.serial" +
                " ORDER BY 5 ASC, cat.name ASC";

        // Add the "all events" entry
        if (showAll) {
            // The all-events row is prepended, so the compound query ends with the main query's
            // ORDER BY, which SQLite applies to the whole UNION. Column 5 is the sort order, and
            // the name breaks ties.
            query = allOptionQuery + " UNION " + query;
        }

        // No arguments are bound; every value is already in the SQL text.
        SqlQuery statement = new SqlQuery();
        statement.appendSql(query);

        return statement;
    }

    public EventCategory(long serial) {
        super("event_category", serial);
    }

    public static String getEntityKey(long serial) {
        return getNameBySerial("event_category", serial);
    }

    public static long lookupRowId(long serial) {
        return getParentRef("event_category", serial);
    }

    @Override
    public String getTableName() {
        return "event_category";
    }

    @Override
    public String getUrlPrefix() {
        return "ec";
    }

    @Override
    public String getLink() {
        // Reads the same picture_url column that CATEGORY_LOADER stores in link.
        return getColumn("picture_url");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void hydrate2() {
        // Fills name, link and topFilterRef from the row whose serial matches this object.
        CATEGORY_LOADER.loadObject(this);
    }

    public String getBackgroundColor() {
        return getColumn("background_color");
    }

    public String getTextColor() {
        return getColumn("text_color");
    }
}
