/*
 * Declares one method that displays loaded data of type T.
 */
package app.mvp.view;

import app.base.BackHandler;

/**
 * A presenter's view that shows the data the presenter loaded.
 */
public interface DataView<T> extends BackHandler {
    void showData(T data);
}
