/*
 * Holds only FavoriteType; TaskRunner.objectOf maps each constant to a content object, with
 * attendee as the default.
 */
package app.sync;

/**
 * Favorites sync: the kinds of object an attendee can favorite, named as the sync payload names
 * them.
 */
public final class FavoritesSync {
    private FavoritesSync() {
    }

    public enum FavoriteType {
        attendee, event, index, venue
    }
}
