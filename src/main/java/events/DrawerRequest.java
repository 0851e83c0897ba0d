/*
 * Carries one drawer command: side, action and lock flag, all final and set at construction. The
 * two-argument constructor delegates with locked set to false.
 */
package events;

/**
 * Bus event asking the drawer at one side (a Gravity) to open, close or toggle; locked keeps it
 * closed against swipes afterwards.
 */
public class DrawerRequest {
    public enum Action { open, close, toggle }

    public final int gravity;
    public final Action action;
    public final boolean locked;

    public DrawerRequest(int gravity, Action action) {
        this(gravity, action, false);
    }

    public DrawerRequest(int gravity, Action action, boolean locked) {
        this.gravity = gravity;
        this.action = action;
        this.locked = locked;
    }
}
