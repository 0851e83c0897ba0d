package app.model;

/**
 * The favorite state of an item as the favorite actions show it: favorited, unfavorited, waiting
 * for a sign-in or sync (pending), or not known yet (unset).
 */
public enum FavoriteState {
    FAVORITED,
    PENDING,
    UNFAVORITED,
    UNSET
}
