/*
 * Lets the presenter redraw the login screen or close it.
 */
package app.attendee.login;

import app.base.BackHandler;

public interface AttendeeLoginView extends BackHandler {
    void refreshState();

    void openMain();
}
