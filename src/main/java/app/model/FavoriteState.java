/*
 * Enumerates favorite states. Each state carries a mutable boxed rank that starts at 0, and
 * setRank changes it for every user of that constant.
 */
package app.model;

/**
 * The favorite state of an item as the favorite actions show it: favorited, unfavorited, waiting
 * for a sign-in or sync (pending), not known yet (unset), or not (un)favoritable at all. The rank is
 * set on the shared constant by the ranked favorite actions.
 */
public enum FavoriteState {
    FAVORITED,
    PENDING,
    UNFAVORITED,
    UNSET,
    UNFAVORITABLE;

    private Integer rank = 0;

    public Integer getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
