/*
 * Loads every meeting row from the encrypted database into an in-memory list through a
 * LoaderManager cursor loader. initLoader registers this object and onCreateLoader builds the
 * query. onLoadFinished copies each row into rows and notifies the callback, and rowIterator
 * exposes the result, while deleteExcept prunes the table directly.
 */
package app.ui;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.content.Meeting;
import app.favorites.EncryptedDatabaseManager;
import loading.LoadCallback;
import app.util.CursorUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import com.selbero.azimov.Controller;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Loader callbacks that load all meetings into memory.
 */
public class SerialListLoader2 implements LoaderManager.LoaderCallbacks<Cursor> {
    private List<Meeting> rows = new ArrayList<>();
    private LoadCallback listener;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SqlQuery query = new SqlQuery();
        // Selects all Meeting columns with no filter or ordering.
        query.appendSql("Select "+ CursorUtil.joinEnumNames(EnumSet.allOf(Meeting.MeetingColumn.class))+" from "+ Meeting.tableName);
        return new SqlCursorLoader(Controller.getAppContext(), query, openDatabase());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor clears the previous rows and notifies the listener.
        if(data != null && !data.isClosed()) {
            rows.clear();
            // Rewinds before reading, since a delivered cursor may already have been iterated.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                rows.add(new Meeting(data));
            }

            if(listener != null) listener.onLoaded();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private SQLiteDatabase openDatabase() {
        return EncryptedDatabaseManager.getInstance().getDatabase();
    }

    // Deletes every meeting whose _id is not in the given comma-separated list
    public void deleteExcept(String serialStrings) {
        // Splits on commas and skips blank entries, binding one placeholder per serial; " 4, ,7"
        // gives "?,?" with arguments "4" and "7".
        List<String> serials = new ArrayList<>();
        StringBuilder placeholders = new StringBuilder();
        if (serialStrings != null) {
            for (String serial : serialStrings.split(",")) {
                String value = serial.trim();
                if (value.isEmpty()) continue;
                if (placeholders.length() > 0) placeholders.append(',');
                placeholders.append('?');
                serials.add(value);
            }
        }
        openDatabase().delete(
                Meeting.tableName,
                "_id NOT IN (" + placeholders + ")",
                serials.toArray(new String[0])
        );
    }

    public Iterator<Meeting> rowIterator() {
        // The iterator is over the live list, which the next onLoadFinished clears and refills.
        return rows.iterator();
    }

    public void initLoader(LoaderManager loaderManager) {
        // Id 13 identifies this loader; a loader already registered under that id is reused rather
        // than recreated.
        loaderManager.initLoader( 13, null, this );
    }

    public void setCallback(LoadCallback callback) {
        listener = callback;
    }
}
