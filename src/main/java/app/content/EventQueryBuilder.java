/*
 * Assembles a single SQL SELECT over the event table from filters set on a mutable builder, then
 * hands it to an SqlCursorLoader. The setters only store values and return the builder for
 * chaining. All the work happens in buildQuery, which appends joins, then WHERE conditions, then
 * grouping and ordering, adding bound arguments in the same order as their placeholders. Several
 * steps probe the schema first and choose between a link-table join and a plain column filter
 * depending on which tables exist. In the long filter fields, -1 means the filter is off.
 */
package app.content;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

import app.config2.AppConfig;
import app.model.VisibilityState;
import app.util.DateUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;

/**
 * Builder for event queries.
 */
public class EventQueryBuilder {

    /**
     * When set, only events with show_whatson = 1 are returned.
     */
    boolean whatsOnOnly = false;
    /**
     * parentLinks keeps only events that are not a parent in event_event_links. Failing that,
     * childLinks off keeps only events that are not a child. With childLinks on and parentLinks
     * off, links are not filtered at all.
     */
    boolean parentLinks = false;
    boolean childLinks = false;


    private long categoryParentRef = -1;
    Long[] eventIds;
    /**
     * Comma-separated category serials spliced into the SQL text. With more than one id this may
     * switch to AND matching; see useSubQuery.
     */
    String categoryIds;
    /**
     * Inserted after the joins and before WHERE, so it must be text that is valid at that
     * position, such as an extra JOIN.
     */
    String extraClause;
    String orderBy;
    String topFilterRefs;
    Date startDate;
    Date endDate;
    /**
     * Only NOW and FUTURE add a condition; any other value leaves time unrestricted.
     */
    Event.PeriodState timeFilter;
    long topFilterRef = -1;
    /**
     * A window in seconds for events that are still running or that stopped within it; -1 disables
     * it.
     */
    private long maxAgeSeconds = -1;

    /**
     * Captured when the builder is created, and used by toLoader.
     */
    Context appContext = Controller.getAppContext();

    public SqlQuery buildQuery() {
        SqlQuery query = new SqlQuery();

        // When the Allowed table exists, the inner join drops events that have no Allowed row of
        // type 'event', and its allowed column is added to the projection.
        boolean allowedExists = SqliteDB.tableExistsCached(ModelDatabase.getDatabaseWrapper(), "Allowed");
        String extra = "";
        if (allowedExists) extra = ", allowed";
        query.appendSql("SELECT DISTINCT " + Event.projection().toCsv() + extra + " FROM event");

        if (allowedExists) {
            query.appendSql(" JOIN Allowed ON id = event.serial AND type = 'event'");
        }

        String join2 = "";
        boolean catIdsNotEmpty = !TextUtils.isEmpty(categoryIds);

        // AND matching across categories needs more than one id, the config flag and the closure
        // table. In every other case, a plain IN join matches events that belong to any of the
        // listed categories.
        boolean useSubQuery = catIdsNotEmpty
                && categoryIds.contains(",")
                && AppConfig.isScheduleCategoryFilterAnd()
                && SqliteDB.tableExistsCached(ModelDatabase.getDatabaseWrapper(), "event_category_closure");

        if (!useSubQuery || categoryParentRef > -1) {
            // Joining the closure table lets the later closure.parent_ref = ? condition match
            // events linked to any category that has categoryParentRef as its closure parent.
            if (categoryParentRef > -1) {
                join2 = " JOIN event_event_category_links as eeclsub ON event.serial = eeclsub.event " +
                        " JOIN event_category_closure AS closure " +
                        "ON eeclsub.event_category = closure.child_ref ";

            }

            // An inner join with IN gives OR semantics: one row per matching link, later collapsed
            // by DISTINCT and GROUP BY.
            if (catIdsNotEmpty && !useSubQuery) {
                join2 += " JOIN event_event_category_links ON event.serial = event_event_category_links.event AND event_event_category_links.event_category IN ("
                        + categoryIds + ")";
                join2 += " JOIN event_category ON event_category.serial = event_event_category_links.event_category";
            }

            query.appendSql(join2);
        }

        boolean mainCategoryAdded = AppConfig.isCategoryColorInScheduleEnabled();
        if (mainCategoryAdded) {
            join2 = "";
            // The config decides whether events without a category link keep a row at this join.
            boolean leftJoin = AppConfig.isCategoryColorInScheduleAllowLeftJoin();
            if (leftJoin) {
                join2 +=    " LEFT";
            }
            join2 += " JOIN event_event_category_links AS main_event_event_category_links " +
                    "ON main_event_event_category_links.event = event.serial";
            if (leftJoin) {
                join2 +=    " LEFT";
            }
            join2 += " JOIN event_category AS main_event_category " +
                    "ON main_event_category.serial = main_event_event_category_links.event_category";
            query.appendSql(join2);
        }

        query.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");

        // Add the main parent venue to the query
        query.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

        if (parentLinks) {
            query.appendSql(" LEFT JOIN event_event_links ON event_event_links.event_parent = event.serial");
        } else if (!childLinks) {
            query.appendSql(" LEFT JOIN event_event_links ON event_event_links.event_child = event.serial");
        }

        boolean edTopFilterLinksExists = SqliteDB.tableExistsCached(ModelDatabase.getDatabaseWrapper(), "event_top_filter_links");
        if (topFilterRef != -1 && edTopFilterLinksExists) {
                query.appendSql(" JOIN event_top_filter_links ON event_top_filter_links.event = event.serial AND event_top_filter_links.top_filter = " + topFilterRef);
        }

        if (!TextUtils.isEmpty(extraClause)) {
            query.appendSql(extraClause);
        }

        query.appendSql(" WHERE 1");

        if (whatsOnOnly) {
            query.appendSql(" AND event.show_whatson=1");
        }

        if (timeFilter != null) {
            switch (timeFilter) {
                case NOW:
                    query.appendSql(" AND event.time_start <= datetime('now') AND event.time_stop >= datetime('now')");
                    break;
                case FUTURE:
                    query.appendSql(" AND event.time_start > datetime('now')");
                    break;
            }
        }

        if (startDate != null) {
            // The range is half-open, [start, end). If endDate is unset, it becomes start plus
            // 86,400,000 ms (one day), and that value stays in the field for later builds. For
            // example, a start at t ms gives an end at t + 86,400,000.
            query.appendSql(" AND event.time_start >= ?1 AND event.time_start < ?2");
            query.addArg(DateUtil.formatUtcDateTime(startDate));
            if (endDate == null) { // let endDate default to a day after startDate if not set
                endDate = new Date(startDate.getTime() + 86400000L);
            }
            query.addArg(DateUtil.formatUtcDateTime(endDate));
        }

        // Falls back to the column when the top filter link table is absent.
        if(topFilterRef != -1 && !edTopFilterLinksExists) {
            query.appendSql(" AND event.top_filter_ref=" + topFilterRef);
        }

        if (!TextUtils.isEmpty(topFilterRefs)) {
            query.appendSql(" AND event.top_filter_ref IN (" + topFilterRefs + ")");
        }

        if (categoryParentRef > -1) {
            // In SQLite, a plain ? after ?1 and ?2 takes the next free index, so the addArg calls
            // must follow the placeholder order.
            query.appendSql(" AND closure.parent_ref = ?");
            query.addArg("" + categoryParentRef);
        }

        // For each root category (parent_ref 0 or NULL), the CASE scores 0 if no selected id lies
        // in its subtree, 1 if the event links to a selected id in that subtree, and -5000000
        // otherwise; the sum must exceed 0. The result is AND across roots and OR within a root.
        // With id 12 under root A and id 30 under root B, an event linked only to 12 scores 1 -
        // 5000000 and is dropped, while one linked to both scores 2 and is kept.
        if (useSubQuery) {
            query.appendSql(" AND (SELECT Sum(CASE" +
                    "                      WHEN (SELECT Count()" +
                    "                            FROM   event_category_closure AS closure" +
                    "                            WHERE  ec.serial = closure.parent_ref" +
                    "                                   AND closure.child_ref IN (" + categoryIds + ")) ==  0" +
                    "                      THEN  0" +
                    "                      WHEN (SELECT Count()" +
                    "                            FROM   event_category_closure AS closure" +
                    "                                   JOIN event_event_category_links AS eecl_filter" +
                    "                                     ON closure.child_ref =" +
                    "                                        eecl_filter.event_category" +
                    "                                        AND eecl_filter.event = event.serial" +
                    "                            WHERE  ec.serial = closure.parent_ref" +
                    "                                   AND closure.child_ref IN (" + categoryIds + ")) > 0" +
                    "                      THEN 1" +
                    "                      ELSE -5000000" +
                    "                    end)" +
                    "         FROM   event_category AS ec" +
                    "        WHERE  ( ec.parent_ref = 0" +
                    "                  OR ec.parent_ref IS NULL )) > 0");
        }

        if (mainCategoryAdded) {
            // Keeps only rows whose joined main category has a background color.
            query.appendSql(" AND main_event_category.background_color IS NOT NULL");
        }

        if (eventIds != null) {
            query.appendSql(" AND event.serial IN (" + TextUtils.join(",", eventIds) + ")");
        }

        // Pairs with the matching LEFT JOIN above: a NULL link column means no link row exists on
        // that side.
        if (parentLinks) {
            query.appendSql(" AND event_event_links.event_parent IS NULL");
        } else if (!childLinks) {
            query.appendSql(" AND event_event_links.event_child IS NULL");
        }

        if (allowedExists) {
            // Events marked invisible in Allowed are excluded, in addition to the join requiring
            // an Allowed row.
            int visAllowed = VisibilityState.invisible.getColumnValue();
            query.appendSql(" AND event.serial NOT IN (SELECT id FROM Allowed WHERE allowed = " + visAllowed + " AND type = 'event')");
        }

        if (maxAgeSeconds > -1) {
            // rightnow lies maxAgeSeconds in the past. For example, 3600 keeps events that started
            // before now and are still running or stopped within the last hour. The arguments
            // follow placeholder order: now for time_start, then rightnow for time_stop.
            Timestamp rightnow = new Timestamp(System.currentTimeMillis() - maxAgeSeconds * 1000);
            Timestamp now = new Timestamp(System.currentTimeMillis());
            query.appendSql(" AND event.time_start < ?");
            query.appendSql(" AND event.time_stop > ?");
            query.addArg(now.toString());
            query.addArg(rightnow.toString());
        }

        // One row per event, even when category or link joins produce several.
        query.appendSql(" GROUP BY event.serial");

        if (!TextUtils.isEmpty(orderBy)) {
            query.appendSql(" ORDER BY " + orderBy);
        }

        return query;
    }

    public SqlCursorLoader toLoader() {
        // A fresh query is built on each call, so setter changes made earlier are picked up.
        return new SqlCursorLoader(appContext, buildQuery());
    }

    /**
     * Sets the category ids to filter by.
     *
     * @param categoryIds Category ids.
     */
    public EventQueryBuilder setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
        return this;
    }

    /**
     * Adds event ids.
     *
     * @param eventIds Event ids.
     */
    public EventQueryBuilder setEventIds(Collection<Long> eventIds) {
        // The collection is copied into an array; a null collection throws.
        this.eventIds = eventIds.toArray(new Long[]{});
        return this;
    }

    public EventQueryBuilder setChildLinks(boolean childLinks) {
        this.childLinks = childLinks;
        return this;
    }

    public EventQueryBuilder setParentLinks(boolean parentLinks) {
        this.parentLinks = parentLinks;
        return this;
    }

    public EventQueryBuilder setOrderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public EventQueryBuilder setCategoryParentRef(long categoryParentRef) {
        this.categoryParentRef = categoryParentRef;
        return this;
    }

    public EventQueryBuilder setTimeFilter(Event.PeriodState timeFilter) {
        this.timeFilter = timeFilter;
        return this;
    }

    public EventQueryBuilder setTopFilterRef(long topFilterRef) {
        this.topFilterRef = topFilterRef;
        return this;
    }


}
