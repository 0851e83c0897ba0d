/*
 * Loads every row of the beacon_action table into an in-memory map keyed by action serial,
 * replacing whatever an earlier load left, and serves lookups from it. Each row becomes a
 * BeaconAction by filling a Builder from fixed column positions, deriving the trigger type and
 * converting seconds to milliseconds. BeaconLinkDao resolves link rows through getAction, which is
 * why BeaconDaoManager.onClear loads actions before links.
 */
package app.beacon;

import android.database.Cursor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import app.util.CursorUtil;
import app.util.DateUtil;
import app.util.Logger;
import app.util.SqliteDB;

@SuppressWarnings({ "WeakerAccess", "UnusedReturnValue" })
public class BeaconActionDao {
    // Concurrent map so lookups from other threads need no lock; it is cleared and refilled in
    // place, so a lookup during a reload can miss.
    private final Map<String, BeaconAction> actions = new ConcurrentHashMap<>();
    private static String tableName = "beacon_action";

    // Order is fixed because loadFromDatabase reads by index 0 to 16; trigger_frequency goes
    // through SqliteDB.selectColumn with 0 as its default argument.
    private String[] getColumns() {
        return new String[] {
                "serial",
                "message",
                "deep_link_url",
                "trigger_time_start",
                "trigger_time_stop",
                "on_departure",
                "on_arrival",
                "linger_seconds",
                "fallback_deep_link_url",
                "fallback_message",
                "background_mode",
                "in_range",
                "track_footfall",
                SqliteDB.selectColumn(tableName, "trigger_frequency", "0", "trigger_frequency"),
                "trigger_min_rssi",
                "trigger_max_rssi",
                "description"
        };
    }
    
    public void loadFromDatabase(SQLiteDatabase db) {
        if (db == null) {
            Logger.info("BeaconActionDAO", "Database is null");
            return;
        }

        // Clearing happens before the query, so a failed or empty query leaves no actions at all.
        actions.clear();
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, getColumns(),
                    null, null, null, null, null);

            while (cursor.moveToNext()) {
                BeaconAction.Builder builder = new BeaconAction.Builder();
                builder.serial = cursor.getString(0);
                builder.message = cursor.getString(1);
                builder.deeplinkUrl = cursor.getString(2);
                builder.timeStart = cursor.isNull(3) ? null : DateUtil.parseUtcDateTime(cursor.getString(3));
                builder.timeStop = cursor.isNull(4) ? null : DateUtil.parseUtcDateTime(cursor.getString(4));
                boolean onDeparture = !cursor.isNull(5) && cursor.getInt(5) != 0;
                boolean onArrival = !cursor.isNull(6) && cursor.getInt(6) != 0;
                long lingerSeconds = cursor.getLong(7);
                // Linger time wins over the flags, then departure over arrival, and no match gives
                // a null type. Example: linger 30 with on_arrival set yields DWELL and a 30000 ms
                // dwell; linger 0 with both flags set yields DEPARTURE.
                builder.triggerType = lingerSeconds > 0
                        ? TriggerType.DWELL
                        : onDeparture
                            ? TriggerType.DEPARTURE
                            : onArrival
                                ? TriggerType.ARRIVAL
                                : null;
                builder.fallbackDeeplinkUrl = cursor.getString(8);
                builder.fallbackMessage = cursor.getString(9);
                builder.backgroundModeEnabled = !cursor.isNull(10) && cursor.getInt(10) != 0;
                builder.inRange = !cursor.isNull(11) && cursor.getInt(11) != 0;
                builder.trackingFootfall = !cursor.isNull(12) && cursor.getInt(12) != 0;
                // Frequency is in seconds, convert to millis
                builder.triggerFrequencyMillis = TimeUnit.SECONDS.toMillis(cursor.getLong(13));
                // Convert seconds to milliseconds
                builder.minDwellMillis = lingerSeconds * 1000;
                builder.minRssi = cursor.getInt(14);
                builder.maxRssi = cursor.getInt(15);
                builder.description = cursor.getString(16);

                BeaconAction action = new BeaconAction(builder);
                actions.put(builder.serial, action);
            }
        } catch (SQLiteException ex) {
            Logger.logInfo("BeaconActionDAO", "loadFromDatabase", ex);
        } finally {
            CursorUtil.closeQuietly(cursor);
        }
    }

    public BeaconAction getAction(String id) {
        return actions.get(id);
    }
}
