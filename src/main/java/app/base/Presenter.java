package app.base;

/**
 * Presenter of a screen: attached to its view with setView, detached with clear.
 */
public interface Presenter<V extends BackHandler> {
    void setView(V view);

    void clear();
}
