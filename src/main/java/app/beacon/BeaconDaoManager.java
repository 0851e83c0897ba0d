package app.beacon;

import app.content.ModelBootstrap;
import app.content.ModelDatabase;

import app.util.SqliteDB;

import net.sqlcipher.database.SQLiteDatabase;

@SuppressWarnings("WeakerAccess")
public class BeaconDaoManager implements ModelBootstrap.ClearListener {
    private BeaconDeviceDao deviceDao;
    private BeaconLinkDao beaconLinkDao;
    private BeaconActionDao beaconActionDao;

    public BeaconDaoManager() {
        ModelBootstrap.addListener(this);
        // a database loaded before this manager exists is read now; later loads come as clears
        onClear();
    }


    /**
     * Lazy creation under the manager's lock: the clears (the executor), the controller (beacon
     * events) and the debug screen (main thread) read the DAOs from several threads.
     */
    public synchronized BeaconActionDao getActionDao() {
        if (beaconActionDao == null) {
            beaconActionDao = new BeaconActionDao();
        }
        return beaconActionDao;
    }

    public synchronized BeaconDeviceDao getDeviceDao() {
        if (deviceDao == null) {
            deviceDao = new BeaconDeviceDao(this);
        }

        return deviceDao;
    }

    /**
     * Reloads in order actions, devices, links, because the link reload looks up actions and
     * devices already loaded. Does nothing without a database wrapper.
     */
    @Override
    public synchronized void onClear() {
        SqliteDB wrapper = ModelDatabase.getDatabaseWrapper();
        if (wrapper == null) {
            return;
        }

        SQLiteDatabase database = wrapper.getDatabase();
        BeaconActionDao actionDao = getActionDao();
        BeaconDeviceDao deviceDao = getDeviceDao();
        BeaconLinkDao linkDao = getLinkDao();

        actionDao.loadFromDatabase(database);
        deviceDao.reload(database);
        linkDao.reload(database);
    }

    public synchronized BeaconLinkDao getLinkDao() {
        if (beaconLinkDao == null) {
            beaconLinkDao = new BeaconLinkDao(this);
        }
        return beaconLinkDao;
    }
}
