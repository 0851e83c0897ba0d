/*
 * Pairs each visibility state with its database integer. Ordinals differ from those integers, so
 * store dbColumnValue, not ordinal().
 */
package app.model;

public enum VisibilityState {
    invisible(2),
    enabled(0),
    disabled(1);

    public final int dbColumnValue;

    VisibilityState(final int dbColumnValue) {
        this.dbColumnValue = dbColumnValue;
    }

    public int getColumnValue() {
        return dbColumnValue;
    }
}
