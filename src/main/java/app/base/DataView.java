package app.base;

/**
 * A view that shows loaded data (the event list screens): the items, a loading state, the content and load errors.
 */
public interface DataView<T> extends BackHandler {
    void showItems(T items);

    void showLoading();

    void showContent();

    void onLoadFailed(Throwable throwable);
}
