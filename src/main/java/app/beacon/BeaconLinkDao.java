/*
 * Turns the beacon_device_beacon_action_links table into two in-memory indexes, actions per device
 * and devices per action. Each link row is resolved through BeaconActionDao by action serial and
 * through BeaconDeviceDao by original serial, so both must be loaded first, as
 * BeaconDaoManager.onClear does. A row whose action or device cannot be found still creates its
 * key, with an empty set.
 */
package app.beacon;

import android.database.Cursor;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import app.util.CursorUtil;
import app.util.Logger;

/**
 * BeaconLinkDAO handles relationship between beacon device and beacon actions
 */
@SuppressWarnings("WeakerAccess")
public class BeaconLinkDao {
	private static final String[] linkColumns = {
			"beacon_action",
			"beacon_device"
	};
    private Map<String, Set<BeaconDevice>> devicesByAction = new ConcurrentHashMap<>();
    private Map<String, Set<BeaconAction>> actionsByDevice = new ConcurrentHashMap<>();
    private final BeaconDaoManager manager;

    protected BeaconLinkDao(BeaconDaoManager manager) {
        this.manager = manager;
    }

    /**
     * Returns the stored set itself, so changes by the caller reach the index; an unknown serial
     * gets a fresh empty set.
     */
    public Set<BeaconAction> getActionsForDevice(String deviceSerial) {
        Set<BeaconAction> actions = actionsByDevice.get(deviceSerial);
        return actions != null ? actions : new HashSet<>();
    }

    public void reload(SQLiteDatabase db) {
        if (db == null) {
            Logger.info("BeaconLinkDAO", "Database is null");
            return;
        }

        devicesByAction.clear();
        actionsByDevice.clear();

        Cursor cursor = null;
        BeaconActionDao actionsDao = manager.getActionDao();
        BeaconDeviceDao deviceDao = manager.getDeviceDao();
        try {
            cursor = db.query("beacon_device_beacon_action_links", linkColumns, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String deviceSerial = cursor.getString(1);
                String actionSerial = cursor.getString(0);

                // Get or create, then put back. Example: rows (A1, D1) and (A2, D1) leave D1
                // mapped to actions A1 and A2; a duplicate row adds nothing since actions compare
                // by serial.
                Set<BeaconAction> deviceActions = actionsByDevice.get(deviceSerial);
                if (deviceActions == null) {
                    deviceActions = new HashSet<>();
                }
                BeaconAction action = actionsDao.getAction(actionSerial);
                if (action != null) {
                    deviceActions.add(action);
                }
                actionsByDevice.put(deviceSerial, deviceActions);

                Set<BeaconDevice> actionDevices = devicesByAction.get(actionSerial);
                if (actionDevices == null) {
                    actionDevices = new HashSet<>();
                }
                // Matches against original serials, not the device map's keys.
                BeaconDevice device = deviceDao.findByOriginalSerial(deviceSerial);
                if (device != null) {
                    actionDevices.add(device);
                }
                devicesByAction.put(actionSerial, actionDevices);
            }
        } catch (SQLiteException ex) {
            Logger.logInfo("BeaconLinkDAO", "loadFromDatabase", ex);
        } finally {
            CursorUtil.closeQuietly(cursor);
        }
    }
}
