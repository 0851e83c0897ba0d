package app.base;

/**
 * The view side of a presenter: what a {@link Presenter} is attached to (a screen fragment, a view
 * group). It carries no members; each view interface adds the callbacks its presenter makes.
 */
public interface BackHandler {
}
