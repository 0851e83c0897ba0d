package app.adapter;

/**
 * Interface to check enabled state.
 */
public interface Toggleable {
    /**
     * Single abstract method, so a lambda can implement it.
     */
    boolean isEnabled();
}
