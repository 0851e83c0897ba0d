/*
 * A single callback with no arguments; the loaded items are read elsewhere once it is called.
 */
package loading;

/**
 * Told when a load has finished and its items can be read.
 */
public interface LoadCallback {
    void onLoaded();
}
