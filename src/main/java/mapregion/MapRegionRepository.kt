/*
 * Loads one map region from the local SQLite database and delivers it through an RxJava Single.
 * getMapRegion defers the work to subscription time. At that point emitMapRegion calls
 * queryMapRegion to build and run the SELECT, maps the first cursor row into a MapRegion, and
 * emits either that region or an error. The column list is shared state: queryMapRegion extends it
 * with optional columns the table has, and emitMapRegion finds cursor positions by the same names,
 * so the query must be built before its row is read.
 */
package mapregion

import android.database.SQLException
import app.extensions.getAppComponent2
import app.extensions.getEventBaseApplication
import app.setup.AppServices
import app.util.ClassNameList
import app.util.SqliteDB
import io.reactivex.SingleEmitter
import io.reactivex.Single
import com.squareup.sqldelight.db.SqlCursor

class MapRegionRepository : MapRegionProvider {
    /**
     * Shared across calls and appended to in queryMapRegion; ClassNameList keeps each optional
     * column once.
     */
    private val columns = ClassNameList(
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
        "map_region.ocean_map"
    )

    /**
     * Returns an open cursor for the matching row, or null when the app database is absent or the
     * query throws SQLException.
     */
    private fun queryMapRegion(serial: Long): SqlCursor? {
        // Optional columns are only selected when the table has them.
        val query = synchronized(columns) {
            if (SqliteDB.hasField("map_region", "is_deep_map")) {
                columns.add("map_region.is_deep_map")
            }
            if (SqliteDB.hasField("map_region", "deep_map_centre_id")) {
                columns.add("map_region.deep_map_centre_id")
            }
            if (SqliteDB.hasField("map_region", "meridian_map_id")) {
                columns.add("map_region.meridian_map_id")
            }
            "SELECT " + columns.toCsv() + " FROM map_region WHERE map_region.show_main_map=1 AND serial=" + serial
        }
        return try {
            // executeQuery gets no statement identifier and zero bound parameters, because the
            // numeric serial is already embedded in the SQL text.
            getAppComponent2(getEventBaseApplication(), AppServices::class)
                .createLocalDataSource()
                .database
                ?.let { it.executeQuery(null, query, 0) }
        } catch (ignored: SQLException) {
            null
        }
    }

    private fun emitMapRegion(serial: Long, emitter: SingleEmitter<MapRegion?>) {
        // use closes the cursor once the first row is read; a null cursor or an empty result
        // leaves singleEmission null.
        val singleEmission = queryMapRegion(serial)?.use { cursor ->
            if (cursor.next()) {
                // A negative index is treated as the optional column not being selected, so the
                // field keeps its default of false or null.
                val isDeepMapCol = columns.indexOfName("map_region.is_deep_map")
                val isDeepMap = if (isDeepMapCol >= 0) cursor.getLong(isDeepMapCol) == 1L else false
                val centreIDCol = columns.indexOfName("map_region.deep_map_centre_id")
                val centreID = if (centreIDCol >= 0) cursor.getString(centreIDCol) else null
                val meridianIDCol = columns.indexOfName("map_region.meridian_map_id")
                val meridianMapID =
                    if (meridianIDCol >= 0) cursor.getString(meridianIDCol) else null
                // Since the query only matches show_main_map=1, showMainMap is true for any row
                // returned here; flags compare against 1L, so 0 or NULL gives false.
                MapRegion(
                    serial = serial,
                    name = cursor.getString(columns.indexOfName("map_region.name")),
                    tilesUrl = cursor.getString(columns.indexOfName("map_region.tiles_url")),
                    gpsLat = cursor.getDouble(columns.indexOfName("map_region.gps_lat")),
                    gpsLong = cursor.getDouble(columns.indexOfName("map_region.gps_long")),
                    zoomLevel = cursor.getLong(columns.indexOfName("map_region.zoom_level"))?.toInt(),
                    showMainMap = cursor.getLong(columns.indexOfName("map_region.show_main_map")) == 1L,
                    minZoom = cursor.getLong(columns.indexOfName("map_region.min_zoom"))?.toInt(),
                    maxZoom = cursor.getLong(columns.indexOfName("map_region.max_zoom"))?.toInt(),
                    sortOrder = cursor.getLong(columns.indexOfName("map_region.sort_order"))?.toInt(),
                    subtitle = cursor.getString(columns.indexOfName("map_region.subtitle")),
                    oceanMap = cursor.getLong(columns.indexOfName("map_region.ocean_map")) == 1L,
                    isDeepMap = isDeepMap,
                    centreId = centreID,
                    meridianMapId = meridianMapID
                )
            } else null
        }
        if (singleEmission != null) emitter.onSuccess(singleEmission)
        // A missing region becomes an IllegalArgumentException error, which is skipped once the
        // subscriber has disposed.
        if (singleEmission == null && !emitter.isDisposed) {
            emitter.onError(IllegalArgumentException("No map region exists for given serial"))
        }
    }

    /**
     * Single.create runs the query afresh on each subscription; the non-null return type still
     * satisfies the interface's nullable one.
     */
    override fun getMapRegion(serial: Long): Single<MapRegion?> {
        return Single.create { emitter: SingleEmitter<MapRegion?> ->
            emitMapRegion(
                serial,
                emitter
            )
        }
    }
}
