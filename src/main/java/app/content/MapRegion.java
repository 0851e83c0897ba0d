/*
 * Offers static helpers over the map_region table: listing main-map regions, reading single
 * columns for one region, and mapping venues to regions. The current region serial is kept in
 * PreferenceStore, and when none is stored the first region in sort order is used.
 * copyPackagedMapsToDevice unpacks overlay archives bundled under the assets overlays folder,
 * matching each one to a region by its tiles_url. It can also request downloads of every region's
 * tiles. Two preference flags record whether the copy is in progress or finished.
 */
package app.content;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.IOException;

import net.sqlcipher.SQLException;

import app.sync.MapTileDownloader;
import app.ui2.VenueMapFragment;
import app.util.AppUtils;
import app.util.ClassNameList;
import app.util.CursorUtil;
import app.util.Logger;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;
import app.config2.AppConfig;
import app.bus.EventBus;

public class MapRegion extends Entity2 {

    @Override
    public String getTableName() {
        return "map_region";
    }


    /**
     * Cursor column positions follow this order, so indexOfName lookups such as "_id" at position
     * 0 depend on it. Inserting a column in the middle shifts every later index.
     */
    public static final ClassNameList MAP_REGION_COLUMNS = new ClassNameList(
            "map_region.serial _id",
            "map_region.name",
            "map_region.tiles_url",
            "map_region.gps_lat",
            "map_region.gps_long",
            "map_region.zoom_level",
            "map_region.show_main_map",
            "map_region.min_zoom",
            "map_region.max_zoom",
            "map_region.sort_order",
            "map_region.subtitle",
            "map_region.ocean_map", // 1 for ocean
            "map_region.is_deep_map",
            "map_region.deep_map_centre_id"
    );

    /**
     * Set to true once a packaged copy pass has finished, which stops later calls from repeating
     * it.
     */
    private static final String PREF_OVERLAY_FILES_COPIED = "com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPIED";

    /**
     * Set to true for the duration of a copy pass, so a call that starts while a pass is running
     * skips the copy.
     */
    private static final String PREF_OVERLAY_FILES_COPYING = "com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING";

    /**
     * true is the current map region is an ocean map, false otherwise
     * @return true is the current map region is an ocean map
     */
    public static boolean isCurrentOceanMap() {
        return isOceanMap(getCurrentMapRegionSerial());
    }

    /**
     * true is map region is an ocean map, false otherwise
     * @return true is map region is an ocean map
     */
    public static boolean isOceanMap(long mapRegion) {
        // The value is compared as the string "1", so a region that has no main-map row gives null
        // here and therefore false.
        return "1".equals(getMapRegionString(mapRegion, "map_region.ocean_map"));
    }

    /**
     * Each asset name has ".mp3" removed and is looked up against the tiles URLs; the region
     * counts as packaged if any match equals mapRegionName. For example, the asset harbour.mp3 is
     * looked up as harbour. The loop checks every asset and does not stop at the first match.
     */
    public static boolean isMapRegionPackaged(Context context, String mapRegionName) {
        boolean packaged = false;
        if (mapRegionName != null) {

            final AssetManager assets = context.getAssets();
            try {
                for (String assetFile : assets.list("overlays")) {
                    assetFile = assetFile.replace(".mp3", "");
                    final String overlayUrlForPackagedName = getOverlayUrlForPackagedName(assetFile);
                    if(!TextUtils.isEmpty(overlayUrlForPackagedName) &&
                            overlayUrlForPackagedName.equals(mapRegionName)) {
                        packaged = true;
                    }
                }
            } catch (IOException e) {
                Logger.logInfo("MapRegion.isMapRegionPackaged()", "Failed to check assets overlays", e);
            }

        }

        return packaged;
    }

    public static void copyPackagedMapsToDevice(Context context) {

        // Nothing is copied or downloaded on devices whose GL ES version is below 2.
        if(!AppUtils.isGlEsAtLeast2(context)) return;

        // copy overlays to internal
        if(AppConfig.isMapsUsePackaged() && !isOverlaysCopied() && !isOverlaysCopying()) {

            // The copying flag is set before the assets are read and cleared after, and the copied
            // flag is then set so that later calls skip this block.
            setOverlaysCopying(true);

            final AssetManager assets = context.getAssets();
            try {

                String overlays[] = assets.list("overlays");
                for (String assetFile : overlays) {
                    final String overlayUrlForPackagedName = getOverlayUrlForPackagedName(assetFile.replace(".mp3", ""));
                    if(!TextUtils.isEmpty(overlayUrlForPackagedName)) {
                        final String assetPath = "overlays/" + assetFile;
                        // The archive is unpacked under the region's tiles URL, and the refresh
                        // event carries the same URL so that a map showing that region can reload
                        // it.
                        MapTileDownloader.unzipToStorage(context, assets.open(assetPath), 0, null, overlayUrlForPackagedName);
                        EventBus.post(new VenueMapFragment.MapRefreshEvent(overlayUrlForPackagedName));
                    }
                }
            } catch (IOException e) {
                Logger.logInfo("MapRegion.copyOverlaysToDevice()", "Failed to copy assets overlays", e);
            }

            setOverlaysCopying(false);
            markOverlaysCopied();
        }

        // download all overlays configuration
        if(AppConfig.isMapsDownloadAllOverlays()) {
            try (Cursor cursor = getMapRegionsCursor()) {

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        final String tilesUrl = cursor.getString(cursor.getColumnIndexOrThrow("map_region.tiles_url"));
                        MapTileDownloader.requestDownload(context, tilesUrl, null);
                    }
                }
            }
            catch (Exception e){
                Logger.debug("MapRegion","Error in prepareMapTiles");
            }

        }



    }

    /**
     * Counts main-map regions only, since it uses the same query as the region list.
     */
    public static int getMapRegionCount() {
        Cursor cursor = getMapRegionsCursor();
        final int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static String getCurrentMapRegionName() {
        long serial = getCurrentMapRegionSerial();
        String name = getMapRegionString(serial, "name");
        String subname = getMapRegionString(serial, "subtitle");
        // The subtitle is appended after an en dash when it is present; for example, name Hall
        // with subtitle North gives "Hall – North".
        return TextUtils.isEmpty(subname)
                ? name
                : (name + " \u2013 " + subname);
    }

    public static long getCurrentMapRegionSerial() {

        // A stored serial always wins, even 0; without one, the first region in list order is
        // used, or -1 when there are no regions.
        if (PreferenceStore.getDefault().contains("map_region_serial")) {
            return PreferenceStore.getDefault().getLong("map_region_serial", 0);
        } else {
            return getFirstMapRegionSerial();
        }
    }

    /**
     * Return the tile URL for the current user-selected map region.
     */
    public static String getCurrentTilesUrl() {
        return getTilesUrl(getCurrentMapRegionSerial());
    }

    /**
     * Reads _id from the first row of the sorted main-map list. It returns -1 when the cursor is
     * null or empty.
     */
    public static long getFirstMapRegionSerial() {
        long firstSerial = -1;

        Cursor cursor = getMapRegionsCursor();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                firstSerial = cursor.getLong(MAP_REGION_COLUMNS.indexOfName("_id"));
            }
            cursor.close();
        }

        return firstSerial;
    }

    /**
     * Returns null if the query throws; otherwise the caller owns the cursor and must close it.
     */
    public static Cursor getMapRegionCursor(long serial) {
        Cursor cursor = null;

        try {
            cursor = ModelDatabase.getDatabaseWrapper().rawQueryFromBuilder(buildMapRegionQuery(serial));

        } catch (SQLException e) {
            Logger.logInfo("MapRegion", "getMapRegionCursor", e);
        }

        return cursor;
    }

    /**
     * Builds a query to return a Cursor with data columns of all main map regions and the specified
     * ID.
     * @param mapRegionId the ID of the map region whose details to return.
     * @return the query builder for the query.
     */
    public static SqlQuery buildMapRegionQuery(long mapRegionId) {
        // The serial is concatenated as a long, so the text is always a number. A region whose
        // show_main_map is not 1 yields no row.
        SqlQuery builder = new SqlQuery();
        builder.appendSql("SELECT " + MAP_REGION_COLUMNS.toCsv());
        builder.appendSql(" FROM map_region");
        builder.appendSql(" WHERE map_region.show_main_map=1");
        builder.appendSql(" AND serial=" + mapRegionId);
        return builder;
    }

    /**
     * Uses the first link row for the venue. The result is -1 when there is no database, no link,
     * or a query error, and the cursor is closed in every case.
     */
    public static long getMapRegionSerialForVenue(long venueSerial) {
        long mapRegionSerial = -1l;
        final SqliteDB db = ModelDatabase.getDatabaseWrapper();
        if (db != null) {

            Cursor cursor = null;
            try {

                cursor = db.rawQuery(
                        "SELECT map_region FROM venue_map_region_links WHERE venue=" + venueSerial);
                if ((cursor != null) && cursor.moveToFirst()) {
                    mapRegionSerial = cursor.getLong(0);
                }

            } catch (SQLException e) {
                Logger.logInfo("MapRegion", "getMapRegionSerialFromVenueSerial", e);
            } finally {
                CursorUtil.closeQuietly(cursor);
            }
        }
        return mapRegionSerial;
    }

    public static String getMapRegionString(long serial, String column) {

        String value = null;

        // Columns that indexOfName does not find return null without running a query. Otherwise
        // the value is read from that position in the first row, and it is null when there is no
        // row.
        if (MAP_REGION_COLUMNS.indexOfName(column) > -1) {
            Cursor cursor = null;
            try {
                cursor = ModelDatabase.getDatabaseWrapper().rawQueryFromBuilder(buildMapRegionQuery(serial));


                if (cursor.moveToFirst()) {
                    value = cursor.getString(MAP_REGION_COLUMNS.indexOfName(column));
                }

            } catch (SQLException e) {
                Logger.logInfo("MapRegion", "getMapRegionString", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return value;
    }

    /**
     * Returns null if the query throws; otherwise the caller must close the cursor.
     */
    public static Cursor getMapRegionsCursor() {
        Cursor cursor = null;
        try {
            cursor = ModelDatabase.getDatabaseWrapper().rawQuery(buildAllMapRegionsQuery().getSql());

        } catch (SQLException e) {
            Logger.logInfo("MapRegion", "getMapRegionsCursor", e);
        }

        return cursor;
    }

    /**
     * Returns a cursor loading all map regions.
     */
    public static SqlCursorLoader queryMapRegions(Context context) {
        // Unlike AttendeeCategory, no database handle is passed to the loader here.
        return new SqlCursorLoader(context, buildAllMapRegionsQuery());
    }

    /**
     * Builds a query to return a Cursor with data columns of all main map regions.
     * @return the query builder for the query.
     */
    public static SqlQuery buildAllMapRegionsQuery() {
        SqlQuery builder = new SqlQuery();
        builder.appendSql("SELECT " + MAP_REGION_COLUMNS.toCsv());
        builder.appendSql(" FROM map_region");
        builder.appendSql(" WHERE map_region.show_main_map=1");
        // This ordering decides which region getFirstMapRegionSerial returns and the order in
        // which tile downloads are requested.
        builder.appendSql(" ORDER BY map_region.sort_order, map_region.name, map_region.subtitle");
        return builder;
    }

    public static String getOverlayUrlForPackagedName(final String assetFile) {
        String overlayUrl = null;

        final SqlQuery query = new SqlQuery();
        // Matches any tiles_url that contains the asset name followed by a dot. The first matching
        // row is returned, and null is returned when nothing matches or the query fails.
        query.appendSql("SELECT tiles_url FROM map_region WHERE tiles_url LIKE '%" +assetFile  + ".%'");
        try (Cursor cursor = ModelDatabase.getDatabaseWrapper().rawQueryFromBuilder(query)) {
            if (cursor.moveToFirst()) {
                overlayUrl = cursor.getString(0);
            }
        } catch (SQLException e) {
            Logger.logInfo("MapRegion", "getOverlayUrlFromPackagedMapName", e);
        }

        return overlayUrl;
    }

    @Override
    protected void hydrate2() {
        // Calling hydrate2 on a MapRegion always throws, so region data is read only through the
        // static helpers.
        throw new AbstractMethodError();
    }

    public static String getTilesUrlForVenue(final long venueSerial) {
        return getTilesUrl(getMapRegionSerialForVenue(venueSerial));
    }

    public static String getTilesUrl(final long mapRegionSerial) {
        return getMapRegionString(mapRegionSerial, "tiles_url");
    }

    public static void setCurrentMapRegionSerial(long currentRegionSerial) {
        // The stored value is what getCurrentMapRegionSerial returns from then on, instead of the
        // first region.
        PreferenceStore.getDefault().putLong("map_region_serial", currentRegionSerial);
    }



    private static void markOverlaysCopied() {
        PreferenceStore.getDefault().putBoolean(PREF_OVERLAY_FILES_COPIED, true);
    }

    private static void setOverlaysCopying(boolean copying) {
        PreferenceStore.getDefault().putBoolean(PREF_OVERLAY_FILES_COPYING, copying);
    }

    private static boolean isOverlaysCopied() {
        return PreferenceStore.getDefault().getBoolean(PREF_OVERLAY_FILES_COPIED, false);
    }

    public static boolean isOverlaysCopying() {
        return PreferenceStore.getDefault().getBoolean(PREF_OVERLAY_FILES_COPYING, false);
    }

    /**
     * Returns the SQL text rather than a builder: the main-map regions linked to the given venue,
     * with columns in MAP_REGION_COLUMNS order.
     */
    public static String buildVenueMapRegionQuery(long venueSerial) {
        return "SELECT " + MAP_REGION_COLUMNS.toCsv() +
                " FROM map_region JOIN  venue_map_region_links ON venue_map_region_links.map_region = serial WHERE map_region.show_main_map=1" +
                " AND " +
                " venue_map_region_links.venue = " + venueSerial;
    }
}
