/*
 * Builds a cursor loader for a prefix match on the user database's hash_tags table.
 */
package app.util;

import com.selbero.azimov.Controller;

import app.favorites.EncryptedDatabaseManager;

/**
 * Suggestions while a hash tag is typed: the known tags (user database, hash_tags) that start with
 * it, as the _id column that the suggestion list shows.
 */
public class HashtagSuggestionQuery {

    public SqlCursorLoader createLoader(String hashTag) {
        // SQLite LIKE ignores ASCII case, so typing "conf" lists "Conference"; a typed % or _ acts
        // as a wildcard.
        return new SqlCursorLoader(Controller.getAppContext(), EncryptedDatabaseManager.getInstance().getDatabase(),
                "SELECT hash_tag AS _id FROM hash_tags WHERE hash_tag LIKE ? ORDER BY hash_tag", new String[]{hashTag + "%"});
    }
}
