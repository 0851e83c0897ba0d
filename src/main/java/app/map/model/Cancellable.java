/*
 * Declares a single cancel operation that takes no argument and returns nothing.
 */
package app.map.model;

/**
 * A layer put on the map (an overlay) that can be taken off again.
 */
public interface Cancellable {
    void cancel();
}
