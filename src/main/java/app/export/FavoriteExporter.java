/*
 * Builds one plain-text block per tab from the active favourites in the encrypted database, then
 * opens the system share chooser with the whole text. Tabs whose name has no favourite query are
 * left out entirely, header included.
 */
package app.export;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.List;

import app.favorites.EncryptedDatabaseManager;
import app.tabs.NavTabs.Tab;

/**
 * Exports the attendee's favourites of the chosen tabs as plain text (one list a tab), handed to
 * the share sheet.
 */
public final class FavoriteExporter {

    private FavoriteExporter() {
    }

    public static void export(Context context, List<Tab> tabs) {
        StringBuilder text = new StringBuilder();
        for (Tab tab : tabs) {
            String query = queryFor(tab.getName());
            if (query == null) {
                continue;
            }
            // Each block is the tab title, one "- item" line per row, then a blank line. A tab
            // with no active favourites still gets its title and blank line.
            text.append(tab.getTitle()).append('\n');
            Cursor cursor = EncryptedDatabaseManager.getInstance().getDatabase().rawQuery(query, null);
            while (cursor.moveToNext()) {
                text.append("- ").append(cursor.getString(0)).append('\n');
            }
            cursor.close();
            text.append('\n');
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, null);
        // The flag is needed because context may not be an Activity, and starting an activity from
        // any other context requires a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** The favourite table of a tab's items and its name column. */
    private static String queryFor(String table) {
        switch (table) {
            case "event":
                return "SELECT title FROM EventFavorites WHERE active = 1";
            case "event_type":
                return "SELECT name FROM IndexFavorites WHERE active = 1";
            case "venue":
                return "SELECT name FROM VenueFavorites WHERE active = 1";
            default:
                return null;
        }
    }
}
