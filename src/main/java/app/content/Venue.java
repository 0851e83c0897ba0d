/*
 * Represents one row of the venue table and builds the SQL used to list, search and inspect
 * venues. Name, street and coordinates are loaded lazily: the coordinate and street getters call
 * ensureHydrated, which runs hydrate2, and VenueMapper copies the selected columns into the
 * fields. Other attributes are read on demand through getColumn-style helpers. The static builders
 * turn UI filter state (date, floor, zoom, map bounds, selected categories, favourites) into an
 * SqlQuery wrapped in an SqlCursorLoader. Instance methods query events, event types and
 * sub-venues linked to this venue's serial.
 */
package app.content;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.Controller;

import java.util.Date;
import java.util.Set;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteException;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.favorites.ContentHelper;
import app.favorites.EventFavoriteDao;
import app.favorites.VenueFavorites;
import app.model.VisibilityState;
import app.ui2.VenueFilterFragment;
import app.util.CursorUtil;
import app.util.Logger;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;

public class Venue extends DataObject {
    /**
     * The column order here is what VenueMapper.bindCursor reads by index 0 to 5. Both %s slots
     * are filled with empty strings in hydrate2, and ?1 takes the venue serial.
     */
    private String query = "SELECT name, address_street, gps_lat, gps_long, picture_url, picture_big_url %s  FROM venue %s WHERE serial = ?1";

    /**
     * Stay null until hydration, and stay null afterwards when the column is NULL.
     */
    Double latitude;
    Double longitude;
    String street;

    public Venue(long _id) {
        super(_id);
    }

    /**
     * A zero in either coordinate counts as missing, so (0.0, 12.5) gives null. Only a pair that
     * is non-null and nonzero on both sides yields a LatLng.
     */
    public static LatLng latLngOrNull(Double latitude, Double longitude) {
        if (latitude == null || longitude == null || latitude == 0 || longitude == 0) {
            return null;
        }
        return new LatLng(latitude, longitude);
    }

    /**
     * The float is boxed to a non-null Float, so the zoom filter is always applied on this path.
     */
    public static SqlCursorLoader searchLoader(
        final Context context, Date date, long floorServerId, float zoomLevel, LatLngBounds bounds) {

        SqlQuery query = buildSearchQuery(context, date, floorServerId, zoomLevel, bounds);
        return new SqlCursorLoader(context, query);
    }

    /**
     * Joins are appended before the WHERE clause and every filter after it starts with AND. A
     * floorServerId of -1 means no floor filter, and a null date, zoom or bounds skips that
     * filter.
     */
    public static SqlQuery buildSearchQuery(
        final Context context, Date date, long floorServerId, Float zoomLevel, LatLngBounds bounds) {

        SqlQuery query = new SqlQuery();
        query.appendSql("SELECT DISTINCT(v.serial) AS venue FROM venue v");

        boolean hasTimeRange = date != null;
        if(hasTimeRange) {
            query.appendSql(" LEFT JOIN event e ON e.venue=v.serial");
        }

        if(floorServerId != -1) {
            query.appendSql(" JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial");
        }

        boolean isFavouritesFilterMode = VenueFilterFragment.isFavoritesOn();
        if(isFavouritesFilterMode) {
            // The event join with alias e is added only once, even when both a date and favourites
            // mode need it.
            if(!hasTimeRange) {
                query.appendSql(" LEFT JOIN event e ON e.venue=v.serial");
            }
            query.appendSql(" LEFT JOIN event_type et ON et.venue_ref=v.serial");
        }

        // "WHERE 1" is always true, so each later condition can start with " AND" however many are
        // present.
        query.appendSql(" WHERE 1");

        if(floorServerId != -1) {
            query.appendSql(" AND vmrl.map_region=" + floorServerId);
        }

        // Except on the ocean map, only top-level venues are kept: those whose parent_ref is NULL,
        // 0 or ''.
        if(MapRegion.isOceanMap(floorServerId) == false) {
            query.appendSql(" AND (IFNULL(v.parent_ref,0) == 0 OR v.parent_ref == '')");
        }

        String categoryFilter = buildCategoryFilter(context);
        query.appendSql(categoryFilter);

        // A venue matches if it is a favourite itself, or if any of its events or event types is.
        // The LEFT JOINs keep venues that have no events, and DISTINCT in the select collapses the
        // duplicate rows the joins produce.
        if(isFavouritesFilterMode) {
            query.appendSql(" AND" +
                    " (" +
                    " v.serial IN (" + VenueFavorites.getFavoriteSerials() + ")" +
                    "  OR e.serial IN (" + EventFavoriteDao.getColumns() + ")" +
                    "  OR et.serial IN (" + ContentHelper.getFavoriteEventTypeSerials() + ")" +
                    " )"
            );
        }

        // The window is [date, date + 24h). 24*60*60*1000 = 86,400,000 ms, which fits in an int. A
        // date at midnight therefore covers events starting up to, but not including, the next
        // midnight.
        if(hasTimeRange) {
            query.appendSql(" AND e.time_start >= ?1 " + "AND e.time_start < ?2");
            query.addArg(SqliteDB.formatDate(date));
            query.addArg(SqliteDB.formatDate(new Date(date.getTime() + 24 * 60 * 60 * 1000)));
        }

        // An empty min_zoom or max_zoom becomes NULL and then defaults to 0 or 23. Example:
        // min_zoom '' and max_zoom 15 with z = 16 gives 0 <= 16 but not 15 >= 16, so the venue is
        // excluded.
        if (zoomLevel != null) {
            float z = zoomLevel.floatValue();
            query.appendSql(
                    " AND IFNULL(CASE v.min_zoom WHEN '' THEN null ELSE v.min_zoom END, 0) <=" + z
                            + " AND IFNULL(CASE v.max_zoom WHEN '' THEN null ELSE v.max_zoom END, 23) >=" + z
            );
        }

        // The venue point must lie inside the box, with all four edges inclusive.
        if (bounds != null) {
            LatLng southwest = bounds.southwest;
            LatLng northeast = bounds.northeast;
            query.appendSql(" AND v.gps_long >= " + southwest.longitude + " AND v.gps_long <= " + northeast.longitude
                    + " AND v.gps_lat >= " + southwest.latitude + " AND v.gps_lat <= " + northeast.latitude);
        }

        // The filter is added only when the column exists, so schemas without show_whatson still
        // return rows.
        if (SqliteDB.hasField("venue", "show_whatson"))
            query.appendSql(" AND show_whatson = 1");

        return query;
    }

    /**
     * Selected category ids 3 and 7 give " AND (  v.venue_category_ref=3  OR
     * v.venue_category_ref=7  ) ". With no selection the result is an empty string, which leaves
     * the search unfiltered.
     */
    public static String buildCategoryFilter(Context context) {
        String filters = "";
        for(Long venueCategoryId : VenueCategory.getSelectedCategoryIds(context)) {
            if(!filters.equals("")) {
                filters += " OR ";
            }
            filters += " v.venue_category_ref=" + venueCategoryId + " ";
        }
        if(filters.equals("")) {
            filters = "";
        }
        else {
            filters = " AND ( " + filters + " ) ";
        }
        Logger.warning("Venue", "Filters=" + filters);
        return filters;
    }

    /**
     * A categoryId of -1 lists top-level venues. Any other id uses the link table when it exists
     * and has rows, and otherwise falls back to the venue_category_ref column. Either way the
     * result is sorted by name.
     */
    public static SqlCursorLoader venuesByCategoryLoader(Context context, long categoryId) {
        SqlQuery sql = new SqlQuery();
        sql.appendSql("SELECT serial as _id FROM venue");
        if (categoryId != -1) {
            SqliteDB db = ModelDatabase.getDatabaseWrapper();
            // a corrupt db install may not have the venue_venue_category_links table
            if (SqliteDB.tableExistsCached(db, "venue_venue_category_links") && db.countRows("venue_venue_category_links") > 0) {
                sql.appendSql(" JOIN venue_venue_category_links ON venue_venue_category_links.venue=venue.serial");
                sql.appendSql(" WHERE venue_venue_category_links.venue_category=?");
                sql.addArg(String.valueOf(categoryId));
            } else {
                sql.appendSql(" WHERE venue_category_ref=?");
                sql.addArg(String.valueOf(categoryId));
            }
        } else {
            // category -1 means "all": only top-level venues
            sql.appendSql(" WHERE parent_ref=0 OR parent_ref IS NULL ");
        }

        // This condition is appended after whichever WHERE branch was taken above.
        if (SqliteDB.hasField("venue", "show_whatson"))
            sql.appendSql(" AND show_whatson = 1");

        sql.appendSql(" ORDER BY name");
        return new SqlCursorLoader(context, sql);
    }

    /**
     * A null or empty set yields "IN ()", which SQLite treats as false, so the loader returns no
     * rows.
     */
    public static SqlCursorLoader venuesBySerialsLoader(Context context, final Set<Long> venueIds) {
        SqlQuery sql = new SqlQuery();
        String venueStringIds = "";
        if(venueIds != null) {
            venueStringIds = TextUtils.join(",", venueIds);
        }
        sql.appendSql("SELECT serial as _id FROM venue WHERE serial IN (" + venueStringIds + ")");
        sql.appendSql(" ORDER BY name");
        return new SqlCursorLoader(context, sql);
    }

    /**
     * Hydrates first so the fields are filled, then applies the null/zero rule from latLngOrNull.
     */
    public LatLng getLatLng(){
        ensureHydrated();
        return latLngOrNull(latitude, longitude);
    }

    /**
     * Returns null when the column is empty or does not parse as a number.
     */
    public Float getMaxZoom() {
        final String maxZoom = getColumn("max_zoom");
        if (!TextUtils.isEmpty(maxZoom)) {
            try {
                return Float.parseFloat(maxZoom);
            } catch (NumberFormatException e) { /* ignore */ }
        }
        return null;
    }

    /**
     * Yields the serial of the event type linked to this venue only when exactly one such row
     * exists. Zero or several rows, or any error, give 0.
     */
    public long getRelatedIndexSerial() {
        long index = 0;
        try {
            String q =
                "SELECT et.serial FROM event_type et"
                    + " JOIN venue v ON et.venue_ref=v.serial"
                    + " WHERE v.serial=" + getSerial();
            SqliteDB db = ModelDatabase.getDatabaseWrapper();
            Cursor result = db.rawQuery(q);
            if (result.getCount() == 1) {
                result.moveToFirst();
                index = result.getLong(0);
            }
            result.close();
        } catch (Throwable e) {
            Logger.info("Venue.relatedIndexSerial()", e.toString());
        }
        return index;
    }

    /**
     * If the database or loader cannot be set up, an empty loader from SqlCursorLoader.create is
     * returned instead of an exception. The serial binds to ?1 in getSubvenuesQuery.
     */
    public final SqlCursorLoader getSubvenuesLoader(Context context) {
        try {
            SqliteDB db = ModelDatabase.getDatabaseWrapper();
            return new SqlCursorLoader(context, db.getDatabase(), getSubvenuesQuery(), new String[]{ String.valueOf(getSerial()) });
        } catch (Throwable e) {
            Logger.info("Venue.subvenuesCursorLoader()", e.toString());
            return SqlCursorLoader.create(context);
        }
    }

    /**
     * When the config enables fall-through and this venue has a single linked event type with the
     * same name, the change is published on that event type instead and the venue's own publish is
     * skipped. The index > 0 test short-circuits, so name() is never read for serial 0.
     */
    @Override
    public void publishChange() {
        if(AppConfig.isVenueFallthroughToEventType()) {
            long index = getRelatedIndexSerial();
            EventType eventType = new EventType(index);
            if(index > 0 && name().equals(eventType.name())) {
                eventType.publishChange();
                return;
            }
        }
        super.publishChange();
    }

    /**
     * Builds up to three lines: street, "city, province" and "country, zip". The comma appears
     * only when both parts are present. Example: street "", city "Lyon", province "", country
     * "France", zip "69001" gives "Lyon\nFrance, 69001".
     */
    public final String getFullAddress() {
        String street = getStreet();
        String city = getCity();
        String province = getProvince();
        String country = getCountry();
        String zip = getZip();

        StringBuilder builder = new StringBuilder(street);
        if (!city.equals("") || !province.equals("")) {
            if (!street.equals("")) {
                builder.append("\n");
            }
            if (!city.equals("") && !province.equals("")) {
                builder.append(city);
                builder.append(", ");
                builder.append(province);
            } else {
                builder.append(city);
                builder.append(province);
            }
        }

        if (!country.equals("") || !zip.equals("")) {
            if (!builder.toString().equals("")) builder.append("\n");
            if (!country.equals("") && !zip.equals("")) {
                builder.append(country);
                builder.append(", ");
                builder.append(zip);
            } else {
                builder.append(country);
                builder.append(zip);
            }
        }
        return builder.toString();
    }

    @Override
    protected final void hydrate2() {
        // Both placeholders are emptied, so the template becomes a plain select on venue by
        // serial.
        String query_filled = String.format(this.query, "", "");
        new VenueMapper(query_filled).loadObject(this);
    }

    /**
     * Copies the columns of the hydrate query into the Venue fields by position.
     */
    static private class VenueMapper extends CursorLoader {
        @Override
        protected void bindCursor(DataObject object, Cursor c) throws SQLException {
            Venue venue = (Venue) object;

            venue.name = SqliteDB.getStringOrDefault(c, 0, null);
            venue.street = SqliteDB.getStringOrDefault(c, 1, null);
            venue.latitude = SqliteDB.getDoubleOrNull(c, 2);
            venue.longitude = SqliteDB.getDoubleOrNull(c, 3);
            // picture_url is stored in link, and picture_big_url in pictureUrl.
            venue.link = SqliteDB.getStringOrDefault(c, 4, null);
            venue.pictureUrl = SqliteDB.getStringOrDefault(c, 5, null);
        }

        protected VenueMapper(String query) {
            super(query);
        }
    }

    /**
     * A null street is returned as "" so that getFullAddress can call equals on it.
     */
    public String getStreet() {
        ensureHydrated();
        return (street == null ? "" : street);
    }

    /**
     * Counts events at this venue. withChildren also counts events at direct child venues, which
     * needs the serial bound a second time for the subquery. Returns 0 when there is no database
     * or the query fails.
     */
    public final int countEvents(boolean withChildren) {
        SqliteDB db = ModelDatabase.getDatabaseWrapper();
        int nb_events = 0;
        if (db != null) {
            Cursor c = null;
            try {
                String q_venue = "SELECT COUNT(e.serial) FROM event e JOIN venue v ON e.venue=v.serial WHERE v.serial=?";
                String q = q_venue;
                if (withChildren) {
                    q += " OR v.serial IN ( SELECT v_child.serial FROM venue v_child WHERE v_child.parent_ref=?)";
                }
                String serial_str = String.valueOf(getSerial());
                String[] args = (withChildren ? new String[]{serial_str, serial_str} : new String[]{serial_str});
                c = db.rawQueryWithArgs(q, args);
                // COUNT returns one row, so the loop reads that single value.
                while (c.moveToNext()) {
                    nb_events = c.getInt(0);
                }
            } catch (SQLiteException | IllegalStateException e) {
                Logger.debug("Venue", "nb_events: " + e.toString());
            } finally {
                CursorUtil.closeQuietly(c);
            }
        }
        return nb_events;
    }

    /**
     * Lists event types whose venue_ref is this venue, one row each because of GROUP BY. They are
     * ordered by category sort order, group name, category name, type sort order, then type name.
     * COLLATE NOCASE applies only to that last key.
     */
    public SqlCursorLoader getEventTypesLoader(Context context) {
        SqlQuery sql = new SqlQuery();
        sql.appendSql("SELECT DISTINCT " + EventType.getEventTypeProjection().toCsv() + " FROM event_type");
        sql.appendSql(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
        sql.appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
        sql.appendSql(" WHERE event_type.venue_ref = ? ");
        sql.appendSql(" GROUP BY event_type.serial");
        sql.appendSql(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, event_type.sort_order, event_type.name COLLATE NOCASE");
        sql.addArg(Long.toString(getSerial()));
        return new SqlCursorLoader(context, sql);
    }

    /**
     * For a floorplan venue this lists events of its child venues (parent_ref = this serial)
     * rather than its own events. An inner category join drops events without a category that has
     * a background colour. The LEFT variants keep those events.
     */
    public final SqlCursorLoader getEventsLoader(Context context) {
        SqlQuery sql = new SqlQuery();
        boolean allowedTableExists = SqliteDB.tableExistsCached(ModelDatabase.getDatabaseWrapper(), "Allowed");
        String columnAllowed = allowedTableExists ? ", allowed" : "";

        sql.appendSql("SELECT DISTINCT " + Event.projection().toCsv() + columnAllowed + " FROM event");
        sql.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
        sql.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
        if(AppConfig.isCategoryColorInScheduleEnabled()) {
            if(AppConfig.isCategoryColorInScheduleAllowLeftJoin()) {
                sql.appendSql(" LEFT");
            }
            sql.appendSql(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
            if(AppConfig.isCategoryColorInScheduleAllowLeftJoin()) {
                sql.appendSql(" LEFT");
            }
            sql.appendSql(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }
        // The Allowed table is optional. When it is present, events marked invisible are dropped
        // and events with no Allowed row are kept.
        if(allowedTableExists) {
            sql.appendSql(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
        }
        if(isFloorplan(context)) {
            sql.appendSql(" WHERE venue.parent_ref = ?");
        } else {
            sql.appendSql(" WHERE venue.serial = ?");
        }
        if (AppConfig.isVenueFilterShowWhatson())
            sql.appendSql(" AND event.show_whatson = 1 ");
        if(allowedTableExists) {
            sql.appendSql(" AND (allowed != " + VisibilityState.invisible.getColumnValue() + " OR allowed IS NULL)");
        }
        sql.appendSql(" GROUP BY event.serial");
        sql.appendSql(" ORDER BY event.time_start");
        // The only ? placeholder is in the WHERE clause, so adding the argument before the LIMIT
        // text is appended is fine.
        sql.addArg(Long.toString(getSerial()));
        sql.appendSql(" LIMIT " + AppConfig.getVenueEventsQueryLimit());
        return new SqlCursorLoader(context, sql);
    }

    /**
     * Finds an event running now, where start <= now <= stop. SQLite's datetime('now') is UTC text
     * compared against the stored times as strings. Returns -1 when nothing matches or the query
     * fails.
     */
    public long getCurrentEventSerial2() {
        long eventSerial = -1;
        try {
            String q =
                  "SELECT e.serial FROM event e"
                        + " JOIN venue v ON e.venue = v.serial AND e.time_start <= datetime('now') AND datetime('now') <= e.time_stop"
                        + " WHERE v.serial = " + getSerial() + " LIMIT 1";
            ;
            SqliteDB db = ModelDatabase.getDatabaseWrapper();
            Cursor c = db.rawQuery(q);
            if (c.moveToFirst()) {
                eventSerial = c.getLong(0);
            }
            c.close();
        } catch (Exception e) {
            Logger.logError("Venue", "getCurrentEventSerial()", e);
        }
        return eventSerial;
    }

    public Double getLatitude() {
        ensureHydrated();
        return latitude;
    }

    public Double getLongitude() {
        ensureHydrated();
        return longitude;
    }

    /**
     * True only when the coordinates pass latLngOrNull and the label is non-empty.
     */
    public static boolean hasLocationAndLabel(Double latitude, Double longitude, String streetLabel) {
        if ((latLngOrNull(latitude, longitude) != null) && !TextUtils.isEmpty(streetLabel)) {
            return true;
        }
        return false;
    }

    public static String getOriginalSerial(long serial) {
        // null is passed as the fallback value for the lookup.
        String originalSerial = DataObject.getOptionString( "SELECT original_serial FROM venue WHERE serial = '" + serial + "'", null);
        return originalSerial;
    }

    /** Opens this venue's detail screen. */
    public void open() {
        app.util.ActionRouter.routeDefault(new analytics.Nav(this));
    }

    public static long getSerialForKey(String original_serial) {
        return DataObject.getSerialForOriginalSerial("venue", original_serial);
    }

    private String getSubvenuesQuery() {
        return "select serial as _id from venue where parent_ref = ?1 ORDER BY name COLLATE NOCASE";
    }

    public static String getSessionValue() {
        return AccessibilityStrings.venueNameFallback();
    }

    /**
     * The check reads the latitude and longitude through their getters, which hydrate this
     * object first.
     */
    public boolean hasValidLocation() {
        // The full address serves as the label, so a venue with coordinates but no address parts
        // is not valid.
        return hasLocationAndLabel(getLatitude(), getLongitude(), getFullAddress());
    }

    /**
     * Returns false when the schema has no is_floorplan column. Otherwise any value above 0
     * counts, and a missing value defaults to 0.
     */
    public boolean isFloorplan(Context context) {
        SqliteDB db = ModelDatabase.getDatabaseWrapper();
        // false is default value if this field does not exist
        if(SqliteDB.fieldExists(db, "venue", "is_floorplan")) {
            Integer isFloorplan = getIntegerColumn("is_floorplan", 0);
            if(isFloorplan>0) {
                return true;
            }
        }
        return false;
    }

    public String getPinPictureUrl() {
        return getColumn("pin_picture_url");
    }

    @Override
    public String getSubtitle() {
        return getColumnOrDefault("subtitle", "");
    }

    public String getCity() {
        return getColumnOrDefault("address_city", "");
    }
    public String getCountry() {
        return getColumnOrDefault("address_country", "");
    }
    public String getProvince() {
        return getColumnOrDefault("address_province", "");
    }
    public String getZip() {
        return getColumnOrDefault("address_zip", "");
    }

    @Override
    public String getAdditionalInfo() {
        return "/venue";
    }

    public int getVenueCategoryRef() {
        // The value is read as a double and truncated to an int. The fallback -1.0 becomes -1.
        Integer venueCategoryId = DataObject.getDoubleOption("SELECT venue_category_ref FROM venue WHERE serial = " + getSerial(), -1.0).intValue();
        return venueCategoryId;
    }

    // Local overrides
    @Override
    public String getTableName() {
        return "venue";
    }
    @Override
    public String getTypeName() {
        return "venue";
    }
    @Override
    public String getUrlPrefix() {
        return "v";
    }
    @Override
    public boolean isSelectable() {
        // A venue counts as selectable exactly when it is a favourite.
        return VenueFavorites.isFavorite(Controller.getAppContext(), serial);
    }
    @Override
    public int getViewType(Context context, int baseViewType) {
        return VenueFavorites.getViewType(context, this, baseViewType);
    }
    @Override
    public void onPrepare(Context context) {
        VenueFavorites.prepare(serial);
    }
    @Override
    public void onRelease(Context context) {
        VenueFavorites.release(this);
    }
}
