/*
 * Gives access to event type categories. Static helpers read one category's name or parent by
 * serial, and buildQuery assembles the SQL for one level of the category tree, wrapped in an
 * SqlCursorLoader. Each result row carries the id, the number of linked event types, the name, the
 * picture URL and the sort order. Top-level lists can prepend an "All" row. Instances read colour
 * columns of their own row through getColumn.
 */
package app.content;

import android.content.Context;

import app.config2.AppConfig;
import app.resources.StringIds;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

public class EventTypeCategory extends Category {

    public EventTypeCategory(long id) {
        super("event_type_category", id);
    }

    public static String getName(long id) {
        return getOptionString("SELECT name FROM event_type_category WHERE serial=" + id, "");
    }

    public static long getParentRef(long serial) {
        return getLongOption("SELECT parent_ref FROM event_type_category WHERE serial=" + serial, 0L);
    }

    public static SqlCursorLoader buildQuery(Context cxt, long filterRef, long catRef, boolean isTopLevel, final String optionalFilter) {

        final String catClause;

        // -1 selects the root level categories
        if (catRef == -1) {
            // Root categories are those whose parent_ref is NULL, 0 or an empty string.
            catClause = " AND (cat.parent_ref IS NULL OR cat.parent_ref=0 OR cat.parent_ref = '')";
        } else {
            catClause = " AND cat.parent_ref=" + catRef;
        }


        String allCategoryName = cxt.getString(StringIds.ALL);

        // The synthetic "All" row uses _id -1 and counts every event. Its five columns line up
        // with the category query so that the UNION has matching columns.
        String selectAll =
                "SELECT -1 as _id, " +
                        "(SELECT COUNT(serial) " +
                        "FROM event), " +
                        "'" + allCategoryName + "' as name, " +
                        "'', " +
                        "-1";

        // A top filter narrows the list, so the "All" row is added only when filterRef is 0 or
        // less.
        isTopLevel = filterRef > 0 ? false : isTopLevel;
        // With DISTINCT, an event type linked to several descendant categories counts once;
        // without it, each link counts.
        String distinct = AppConfig.isIndexCategoryCountChildrenDistinct() ? "DISTINCT" : "";
        // The LEFT JOIN takes links to categories listed as children of cat in the closure table
        // that are not themselves parents at depth above 0, which are leaf categories. Categories
        // with no such links still appear, with a count of 0. WHERE 1 lets each optional clause
        // start with AND, so optionalFilter must begin with AND as well. Sorting uses column 5,
        // the sort order with NULL read as 0, then the name.
        String queryString =
                "SELECT cat.serial AS _id, COUNT(" + distinct + " links.event_type), cat.name, cat.picture_url, IFNULL(cat.sort_order, 0) " +
                        "FROM event_type_category AS cat " +
                        " LEFT JOIN event_type_event_type_category_links AS links ON links.event_type_category IN (SELECT child_ref FROM event_type_category_closure WHERE parent_ref = cat.serial AND child_ref NOT IN (SELECT parent_ref FROM event_type_category_closure WHERE depth >0))" +
                        " WHERE 1" +
                        (filterRef > 0 ? " AND (cat.top_filter_ref=" + filterRef + " ) " : "") +
                        catClause +
                        (optionalFilter == null ? "" : optionalFilter) +
                        " GROUP BY cat.serial ORDER BY 5 ASC, cat.name ASC";

        SqlQuery sql = new SqlQuery();

        if (isTopLevel) {
            queryString = selectAll + " UNION " + queryString;
        }

        sql.appendSql(queryString);

        return new SqlCursorLoader(cxt, sql);
    }


    @Override
    public String getTableName() {
        return "event_type_category";
    }

    @Override
    public String getUrlPrefix() {
        return "etc";
    }

    public String getBackgroundColor() {
        return getColumn("background_color");
    }

    public String getTextColor() {
        return getColumn("text_color");
    }

}
