/*
 * Implementers also receive back presses, because the interface extends BackHandler, and T fixes
 * the type of state that gets shown.
 */
package views;

import app.base.BackHandler;

/**
 * A presenter's view that shows loading, then content of one state, and updates what is visible.
 */
public interface ContentView<T> extends BackHandler {
    void showLoading();

    void showContent(T state);

    void updateVisibility();
}
