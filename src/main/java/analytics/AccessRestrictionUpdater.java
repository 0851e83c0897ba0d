/*
 * Rebuilds the Allowed table, which stores one access value for each row of the event table.
 * update() decides whether to run, then drops and recreates Allowed. refreshAllowedTable then runs
 * loadEvents, applyAccessToEntries and insertAllowedEntries in that order. All three share the
 * entries field: the first fills it, the second updates it in place or replaces it, and the third
 * reads it. A Validator from ProductCore gives each entry its VisibilityState, and a stored
 * preference flag makes later calls without a sync return at once.
 */
package analytics;

import android.database.Cursor;

import app.adapter.Validator;
import app.content.ModelDatabase;
import app.content.PreferenceStore;
import app.util.Logger;
import app.util.SqliteDB;

import com.pritelor.core.model.ProductCore;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Evaluates the access restriction of every event and stores the result
 * in the <code>Allowed</code> table.
 */
public class AccessRestrictionUpdater {

    /**
     * Filled by loadEvents and null until then, so the evaluation and insert steps must run only
     * after it.
     */
    private List<EventAccessEntry> entries;

    /**
     * Creating the table here means Allowed exists before update() has ever run; with no database
     * wrapper nothing is created.
     */
    public AccessRestrictionUpdater() {
        if (hasDatabase()) {
            createAllowedTable();
        }
    }

    private void createAllowedTable() {
        // The table and its indexes on type and allowed are created only when Allowed is missing,
        // so repeated construction leaves an existing table untouched.
        if (!SqliteDB.tableExists(getDatabase(), "Allowed")) {
            SqliteDB db = getDatabase();
            try {
                db.beginTransaction();
                db.execSql("CREATE TABLE Allowed( id TEXT PRIMARY KEY, allowed INTEGER, type TEXT  )");
                db.execSql("CREATE INDEX IF NOT EXISTS \"Allowed_type\" ON Allowed (type);");
                db.execSql("CREATE INDEX IF NOT EXISTS \"Allowed_allowed\" ON Allowed (allowed);");
                db.commitTransaction();
            } finally {
                db.endTransaction();
            }
        }
    }

    private void loadEvents() {
        // Columns are read by position: 0 serial, 1 access_effect, 2 access_restriction. The
        // EventAccessEntry constructor takes restriction before effect, which is why the arguments
        // below are in swapped order.
        Cursor cursor = getDatabase().rawQuery("SELECT serial, access_effect, access_restriction FROM event");
        // A fresh list on each call, so entries from an earlier run are dropped.
        entries = new ArrayList<>();
        while (cursor.moveToNext()) {
            long serial = cursor.getLong(0);
            String accessEffect = cursor.getString(1);
            String accessRestriction = cursor.getString(2);
            entries.add(new EventAccessEntry(serial, accessRestriction, accessEffect));
        }
        cursor.close();
    }

    /**
     * Checks whether the database is missing, closed or locked by another thread.
     *
     * @return true if the database cannot be read/written, false otherwise
     */
    private boolean isDatabaseUnavailable() {
        SqliteDB db = getDatabase();
        if (db == null) {
            return true;
        }
        SQLiteDatabase db1 = db.getDatabase();
        // True when the wrapper or its inner database is null, when the database is closed, or
        // when another thread holds its lock.
        return !(db1 != null && db1.isOpen() && !db1.isDbLockedByOtherThreads());
    }

    /**
     * Returns the same entry it was given so it can serve as the mapping function of the parallel
     * pipeline; the throws clause matches RxJava's Function, whose apply may throw.
     */
    private static EventAccessEntry applyAccessToEntry(Validator evaluator, EventAccessEntry event) throws Exception {
        event.setAccessState(evaluator.getState(event));
        return event;
    }

    private void insertAllowedEntries() {
        SqliteDB db = getDatabase();
        // Compiled once and rebound for each entry, instead of building SQL text for every row.
        SQLiteStatement statement = db.compileStatement("INSERT INTO Allowed(id,allowed,type) VALUES (?,?,?)");
        try {
            db.beginTransaction();
            for (EventAccessEntry da : entries) {
                // The serial is bound as an integer into the TEXT id column, and SQLite's text
                // affinity stores it as text.
                statement.bindLong(1, da.getSerial());
                statement.bindLong(2, da.getAccessValue());
                // Always "event", so every row written here has type event.
                statement.bindString(3, da.getTableName());
                statement.executeInsert();
            }
            db.commitTransaction();

        } catch (SQLException e) {
            // A SQLException stops the loop before commitTransaction, so the batch is not
            // committed; the error is only logged, and update() still sets its preference flag.
            Logger.logError("AccessRestrictionUpdater", "Error inserting into the allowed table", e);
        } finally {
            db.endTransaction();
            statement.close();
        }
    }

    private void applyAccessToEntries() {
        Validator evaluator = ProductCore.getInstance()
                .createCache();
        // Example: 2500 entries take the plain loop, and 2501 take the parallel pipeline. All
        // worker threads share one evaluator. parallel().sequential() does not keep the input
        // order, so the replaced list may be reordered, which the insert step does not care about.
        // blockingGet holds the calling thread until every entry is evaluated.
        if (entries.size() > 2500) {
            // Large lists are evaluated in parallel
            entries = io.reactivex.Flowable.fromIterable(new LinkedList<>(entries))
                    .parallel()
                    .runOn(io.reactivex.schedulers.Schedulers.computation())
                    .map(dataObject -> applyAccessToEntry(evaluator, dataObject))
                    .sequential()
                    .toList()
                    .blockingGet();
        } else {
            // Below the threshold, entries are updated in place on the calling thread.
            for (EventAccessEntry entry : entries) {
                entry.setAccessState(evaluator.getState(entry));
            }
        }
    }

    /**
     * Loads the events, evaluates their access state and fills the
     * <code>Allowed</code> table with the result.
     */
    private void refreshAllowedTable() {
        if (hasDatabase()) {
            loadEvents();
            // With no event rows, evaluation and insertion are skipped and Allowed stays empty.
            if (entries.size() > 0) {
                applyAccessToEntries();
                insertAllowedEntries();
            }
        }
    }

    /**
     * Checks if the Access updater should run and starts it
     *
     * @param isSync called after the sync
     */
    public void update(boolean isSync) {
        // if there is no sync and the updater has already run once
        if (!isSync && PreferenceStore.getDefault().getBoolean("pref_has_run_restrictions_full", false)) {
            // exit the updater
            return;
        }
        // Returns before the flag is written, so the next call tries again.
        if (isDatabaseUnavailable()) {
            return;
        }

        if (hasDatabase() && hasEventTable()) {
            Logger.debug("AccessRestrictionUpdater", "Setting up the allowed table");
            //refresh
            SqliteDB db = getDatabase();
            try {
                db.beginTransaction();
                // Dropping first means createAllowedTable's existence check finds no table and
                // builds an empty one, so rows from an earlier run never mix with the new ones.
                dropAllowedTable();
                createAllowedTable();
                db.commitTransaction();
            } finally {
                db.endTransaction();
            }
            // Runs after the drop-and-create transaction has ended; insertAllowedEntries opens its
            // own transaction.
            refreshAllowedTable();
            // Set whenever this branch is reached, even when no events were found; after that,
            // only calls with isSync true rebuild the table.
            PreferenceStore.getDefault().putBoolean("pref_has_run_restrictions_full", true);
        }
    }

    private boolean hasDatabase() {
        return getDatabase() != null;
    }

    private void dropAllowedTable() {
        getDatabase().execSql("DROP TABLE IF EXISTS Allowed");
    }

    private boolean hasEventTable() {
        return SqliteDB.tableExists(getDatabase(), "event");
    }

    /**
     * Looks the wrapper up on every call instead of caching it, so each check sees the current
     * database, which may be null.
     */
    public SqliteDB getDatabase() {
        return ModelDatabase.getDatabaseWrapper();
    }

}
