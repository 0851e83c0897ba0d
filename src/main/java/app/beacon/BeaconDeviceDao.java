/*
 * Keeps the beacon_device table in memory as BeaconRegion objects keyed by serial, rebuilt by
 * reload and read through getDevice or findByOriginalSerial. reload reads all rows into a list
 * first and only then swaps the map contents under a lock, so the window in which readers see an
 * empty map is just the clear-and-refill loop.
 */
package app.beacon;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import app.util.AppUtils;
import app.util.CursorUtil;
import app.util.Logger;
import app.util.SqliteDB;

/**
 * Data access object for beacon device related information
 */
@SuppressWarnings("WeakerAccess")
public class BeaconDeviceDao {
    private final Map<String, BeaconDevice> devices = new ConcurrentHashMap<>();
    private final BeaconDaoManager manager;

    protected BeaconDeviceDao(BeaconDaoManager manager) {
        this.manager = manager;
    }

	/**
	 * Reads columns by position in the order of getColumns: the label column is passed as the
	 * description and original_serial as the last constructor argument. On a query error it logs
	 * and returns the rows read so far, possibly none.
	 */
	private List<BeaconDevice> readDevices(SQLiteDatabase db, String[] columnNames, String table) {
        Cursor cursor = null;
        List<BeaconDevice> list = new ArrayList<>();

        try {
            cursor = db.query(table, columnNames, null,
                    null, null, null, null);

            while (cursor.moveToNext()) {
                String serial = cursor.getString(0);
                String major = cursor.getString(1);
                String minor = cursor.getString(2);
                String description = cursor.getString(3);
                String beaconKey = cursor.getString(4);
                list.add(
                        new BeaconRegion(
                                manager,
                                serial,
                                major,
                                minor,
                                description,
                                beaconKey
                        )
                );
            }
        } catch (SQLiteException ex) {
            Logger.logInfo("BeaconDAO", "getBeaconDevicesFromCursor", ex);
        } finally {
            CursorUtil.closeQuietly(cursor);
        }

        return list;
    }

    /**
     * Linear scan over all devices, needed because BeaconLinkDao looks devices up by original
     * serial rather than by the map key; a null or empty serial returns null without scanning.
     */
    public BeaconDevice findByOriginalSerial(String serial) {
        if (AppUtils.isNotEmpty(serial)) {
            for (Map.Entry<String, BeaconDevice> entry : devices.entrySet()) {
                BeaconDevice device = entry.getValue();
                if (serial.equals(device.getOriginalSerial())) {
                    return device;
                }
            }
        }

        return null;
    }

    public void reload(SQLiteDatabase db) {
        if (db == null) {
            Logger.info("BeaconDAO", "Database is null");
            return;
        }

        List<BeaconDevice> readDevices = readDevices(db, getColumns(), "beacon_device");

        // Locking the map serialises concurrent reloads; getDevice does not take this lock, so it
        // can see the map empty between clear and refill. A repeated serial keeps the last row.
        synchronized (devices) {
            devices.clear();

            for (BeaconDevice device: readDevices) {
                devices.put(device.getSerial(), device);
            }
        }
    }

    private String[] getColumns() {
        return new String[] {
                "serial",
                "major",
                "minor",
                "label",
                SqliteDB.selectColumn("beacon_device", "original_serial", "-1", "original_serial")
        };
    }

    public BeaconDevice getDevice(String serial) {
        return devices.get(serial);
    }
}
