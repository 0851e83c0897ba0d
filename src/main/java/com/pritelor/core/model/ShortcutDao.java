/*
 * Reads every row of the application_shortcut table into AppShortcut values, ordered by
 * sort_order, then title ignoring case, then serial. A null database or a missing table gives an
 * empty list rather than an error. Any exception while reading, such as a column absent from the
 * result, is logged and ends the read, and the rows built so far are returned. The cursor is
 * closed in every case once the query has returned it.
 */
package com.pritelor.core.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;
import app.util.SqlQuery;
import app.util.SqliteDB;

public class ShortcutDao {

    private final SqliteDB database;

    public ShortcutDao(final SqliteDB database) {
        this.database = database;
    }

    /**
     * The serial tie-breaker makes the order deterministic when sort order and title are equal.
     */
    private SqlQuery buildShortcutQuery() {
        return new SqlQuery("SELECT ")
                .appendSql("serial, ")
                .appendSql("title, ")
                .appendSql("subtitle, ")
                .appendSql("picture_url, ")
                .appendSql("link_url")
                .appendSql(" FROM ")
                .appendSql("application_shortcut")
                .appendSql(" ORDER BY sort_order, title COLLATE NOCASE, serial");
    }

    public List<AppShortcut> loadShortcuts() {
        List<AppShortcut> shortcuts = new ArrayList<>();

        if (database == null
                || !SqliteDB.tableExists(database, "application_shortcut")) {
            return shortcuts;
        }

        SqlQuery query = buildShortcutQuery();
        Cursor cursor = database.rawQueryFromBuilder(query);

        try {
            // Column indexes are looked up once before the row loop; a missing column throws here
            // and is handled by the catch below, giving an empty list.
            int serialIndex = cursor.getColumnIndexOrThrow("serial");
            int titleIndex = cursor.getColumnIndexOrThrow("title");
            int subtitleIndex = cursor.getColumnIndexOrThrow("subtitle");
            int pictureIndex = cursor.getColumnIndexOrThrow("picture_url");
            int linkIndex = cursor.getColumnIndexOrThrow("link_url");

            while (cursor.moveToNext()) {
                long serial = cursor.getLong(serialIndex);
                String title = cursor.getString(titleIndex);
                String subtitle = cursor.getString(subtitleIndex);
                String pictureUrl = cursor.getString(pictureIndex);
                String linkUrl = cursor.getString(linkIndex);

                shortcuts.add(new AppShortcut(serial, title, subtitle, pictureUrl, linkUrl));
            }
        } catch (Exception ex) {
            Logger.debug("ApplicationShortcutDAO", "Error in getShortcuts");
        } finally {
            cursor.close();
        }

        return shortcuts;
    }
}
