/*
 * Keeps a view's listeners in insertion order; duplicates are allowed, and remove drops only the
 * first match.
 */
package app.view

internal class ListenerHolder {

    private val listeners: MutableList<ViewListener> = ArrayList();

    fun add(listener: ViewListener) {
        listeners.add(listener);
    }

    fun remove(listener: ViewListener) {
        listeners.remove(listener);
    }

}
