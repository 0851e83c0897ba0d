/*
 * Builds ranked name searches over the event, event_type and venue tables, each returned as an
 * SqlCursorLoader. Each public method gathers extra columns, joins and AND clauses for its table.
 * createSearchCursor then wraps the table in a subquery that scores each row's name against the
 * search text with LIKE and orders by that score. Group and type filters are spliced into the SQL
 * text, while the search text is bound as parameters except for the per-word terms.
 */
package app.content;

import android.content.Context;
import android.text.TextUtils;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.model.VisibilityState;
import app.util.AppUtils;
import app.util.HashUtil;
import app.util.SqlCursorLoader;
import app.util.SqliteDB;

/**
 * Queries that search the database
 */

public class SearchQueries {

    public static SqlCursorLoader searchEvents(Context context, String searchText, long since, String group, String[] validTypes) {
        String baseProjection = Event.projection().toCsv();
        // The visibility join and filter are used only when an Allowed table exists.
        boolean useAllowed = SqliteDB.tableExistsCached(ModelDatabase.getDatabaseWrapper(), "Allowed");

        if (useAllowed) {
            baseProjection += ", allowed";
        }

        String extraFrom = "";
        // The venue table is joined twice: the event's own venue, and its main parent through
        // venue_main_ref aliased as main_parent.
        extraFrom += " LEFT JOIN venue ON event.venue = venue.serial";
        extraFrom += " LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial";

        if (AppConfig.isCategoryColorInScheduleEnabled()) {
            // This is an inner JOIN, so with the option on, events without a category link are
            // left out.
            extraFrom += " JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial"
                    + " LEFT JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category";
        }

        if (useAllowed) {
            // A left join on id and type 'event' gives events without an Allowed row a NULL
            // allowed value.
            extraFrom += " LEFT JOIN Allowed ON id = event.serial AND type = 'event'";
        }

        String extraWhere = "";
        if (!TextUtils.isEmpty(group)) {
            // A second left join on category links serves the group filter; events in several
            // groups yield several rows, merged by the GROUP BY on event.serial.
            extraFrom += " LEFT JOIN event_event_category_links ON event.serial=event_event_category_links.event";
            extraFrom += " LEFT JOIN event_category ON event_category.serial=event_event_category_links.event_category";

            // Single quotes are doubled so the group name can sit inside a SQL string literal.
            String escapedGroup = group.replace("'", "''");
            // For the header group, events with no group name are included too.
            if (group.equals(AccessibilityStrings.searchEventHeaderM())) {
                extraWhere += " AND (event_event_category_links.group_name IS NULL";
                extraWhere += " OR event_event_category_links.group_name = '" + escapedGroup + "')";
            } else {
                extraWhere += " AND event_event_category_links.group_name = '" + escapedGroup + "'";
            }
        }

        // NULL is kept explicitly because != never matches NULL in SQL.
        if (useAllowed) {
            // Remove results that are hidden
            extraWhere += " AND (allowed != " + VisibilityState.invisible.getColumnValue() + " OR allowed IS NULL)";
        }
        if (AppConfig.isSearchFilterShowWhatson()) {
            extraWhere += " AND event.show_whatson = 1";
        }

        if (validTypes != null && validTypes.length > 0) {
            // The types are joined into a quoted IN list, so {"a","b"} gives IN ('a','b').
            extraWhere += " AND event.details_display_type IN ('" + TextUtils.join("','", validTypes) + "')";
        }

        // Ties on score and name are broken by start time; the order string begins with a comma
        // because it follows the name sort.
        return createSearchCursor(context, "event", searchText, baseProjection, extraFrom, extraWhere, "event.serial", ",event.time_start");
    }


    private static SqlCursorLoader createSearchCursor(Context context, String table, String searchText, String extraCols, String extraFrom, String extraWhere,
                                                      String groupBy, String order) {
        // An empty search still returns a loader, whose WHERE 0=1 yields no rows.
        if (TextUtils.isEmpty(searchText)) {
            return new SqlCursorLoader(context, ModelDatabase.getDatabaseWrapper().getDatabase(), table, new String[]{"serial AS _id"}, "0=1", null,
                    "name");
        }

        // The text is split on single spaces, and quotes are doubled because fragments go straight
        // into the SQL.
        String[] fragments = searchText.replaceAll("'", "''").split(" ");
        String q = "";
        String likes = "";
        // Per-word terms apply only to multi-word searches, and one-character words are skipped.
        // Each kept word adds 25 when contained in the name and widens the WHERE with an OR, so a
        // row need not contain the whole phrase.
        if (fragments.length > 1) {
            for (String fragment : fragments) {
                if (fragment.length() > 1) {
                    q += String.format("LIKE('%%%S%%',name) *25 + ", fragment);
                    likes += String.format(" OR (name LIKE '%%%s%%')", fragment);
                }
            }
        }

        // Each LIKE yields 1 or 0, so bonus sums the weights of matching patterns. For "jazz", a
        // name "Jazz" matches exact, starts-with, ends-with and contains: 300+75+50+25 = 450.
        // "Jazz Night" scores 140+75+25 = 240, plus 50 if the search column matches.
        String searchQuery = "SELECT  " +
                (TextUtils.isEmpty(extraCols) ? "" : extraCols + ",") +
                "bonus " +
                "FROM (" +
                " SELECT *," +
                "    LIKE(?1, name) * 300 +" +//  exact matches get priority
                "    LIKE(?2, name) * 140 +" + //  starts with
                "    LIKE(?3, name) * 120 +" + //  has name somewhere
                "    LIKE(?4, name) * 80 +" +  //  has full search at end
                "    LIKE(?5, name) * 75 +" +  //  starts with
                "    LIKE(?6, name) * 50 +" +  //  ends with
                "    LIKE(?7, name) * 25 +" +  //  contains
                "    LIKE(?8, IFNULL(search,'')) * 50 +" +
                q +
                " 0 AS bonus " +
                " FROM " + table + " WHERE ((name LIKE ?7) " +
                "   OR (search LIKE ?7) " + likes + " ) ) AS " + table + " " +
                (TextUtils.isEmpty(extraFrom) ? "" : extraFrom) + " " +
                "WHERE 1 " + (TextUtils.isEmpty(extraWhere) ? "" : extraWhere) +
                (TextUtils.isEmpty(groupBy) ? "" : " GROUP BY " + groupBy) +
                " ORDER BY bonus DESC, " + table + ".name COLLATE NOCASE ASC" + order;
        // The limit is appended only when it parses to 0 or more; unparsable text defaults to -1,
        // meaning no limit.
        String searchLimitStr = AppConfig.getSearchResultsLimit();
        if (AppUtils.isNotEmpty(searchLimitStr)) {
            int searchLimit = HashUtil.parseIntOrDefault(searchLimitStr, -1);
            if (searchLimit > -1) {
                searchQuery += " LIMIT " + searchLimit;
            }
        }

        // The eight arguments bind ?1 to ?8 in order; ?7 and ?8 carry the same contains pattern,
        // one for name and one for the search column.
        return new SqlCursorLoader(context, ModelDatabase.getDatabaseWrapper().getDatabase(), searchQuery,
                new String[]{
                        searchText,
                        searchText + " %",
                        "% " + searchText + " %",
                        "% " + searchText,
                        searchText + "%",
                        "%" + searchText,
                        "%" + searchText + "%",
                        "%" + searchText + "%"});
    }

    public static SqlCursorLoader searchEventTypes(Context context, String searchText, long time, String group, String[] ignoredDetailsDisplayTypes, String[] validTypes) {
        String baseProjection = EventType.getEventTypeProjection().toCsv();

        // The search builds on the configured extra join and where text, appending its category
        // joins and filters to them.
        String extraFrom = AppConfig.getSearchIndexExtraJoin();
        String extraWhere = AppConfig.getSearchIndexExtraWhere();

        extraFrom += " LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type";
        extraFrom += " LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category";

        if (!TextUtils.isEmpty(group)) {
            String escapedGroup = group.replace("'", "''");
            if (group.equals(AccessibilityStrings.searchIndexHeaderM())) {
                extraWhere += " AND (event_type_event_type_category_links.group_name IS NULL";
                extraWhere += " OR event_type_event_type_category_links.group_name = '" + escapedGroup + "')";
            } else {
                extraWhere += " AND event_type_event_type_category_links.group_name = '" + escapedGroup + "'";
            }
        }

        // Ignored types are excluded with NOT IN, and this can combine with the IN list of valid
        // types.
        if (ignoredDetailsDisplayTypes != null && ignoredDetailsDisplayTypes.length > 0) {
            extraWhere += " AND event_type.details_display_type NOT IN ('" + TextUtils.join("','", ignoredDetailsDisplayTypes) + "')";
        }

        if (validTypes != null && validTypes.length > 0) {
            extraWhere += " AND event_type.details_display_type IN ('" + TextUtils.join("','", validTypes) + "')";
        }

        return createSearchCursor(context, "event_type", searchText, baseProjection, extraFrom, extraWhere, "event_type.serial", "");
    }

    public static SqlCursorLoader buildVenueQuery(Context context, String extraFrom, String alternativeProjection, String searchText,
                                                  boolean onlyWhatson, String[] validTypes) {
        // The venue serial is always exposed as _id, with any alternative projection after it; no
        // GROUP BY is passed.
        String baseProjection = !TextUtils.isEmpty(alternativeProjection) ? "venue.serial as _id," + alternativeProjection : "venue.serial as _id";
        String extraWhere = "";

        if (AppConfig.isSearchFilterShowWhatson() && onlyWhatson) {
            // The what's-on filter is added only if the venue table has a show_whatson column.
            if (SqliteDB.fieldExists(ModelDatabase.getDatabaseWrapper(),"venue", "show_whatson")) {
                extraWhere += " AND show_whatson = 1";
            }
        }

        if (validTypes != null && validTypes.length > 0) {
            extraWhere += " AND venue.details_display_type IN ('" + TextUtils.join("','", validTypes) + "')";
        }

        // Now we want to query all venues
        return createSearchCursor(context, "venue", searchText, baseProjection, extraFrom, extraWhere, null, "");
    }

    /**
     * Requests the what's-on filter, which still depends on the app option, and passes an empty
     * type list, so no type filter is applied.
     */
    public static SqlCursorLoader searchVenues(Context context, String extraFrom, String alternativeProjection, String searchText) {
        return buildVenueQuery(context, extraFrom, alternativeProjection, searchText, true, new String[0]);
    }
}
