/*
 * Carries one vertical scroll offset, fixed at construction, as an event object.
 */
package app.map;

/**
 * Posted on app.bus.EventBus while a details screen scrolls: the vertical scroll offset, for a
 * map shown with the details to follow.
 */
public class MapEvent {
    public final int scrollY;

    public MapEvent(int scrollY) {
        this.scrollY = scrollY;
    }
}
