/*
 * Wraps every nav in an AlertEvent and posts it on the event bus, with no check or request first.
 */
package permission;

import analytics.Nav;
import app.alerts.AlertEvent;
import app.bus.EventBus;

/**
 * Routes an alert nav to the screen that shows it. An alert shown inside the app asks for no
 * runtime permission, so it is posted to the alert handler as it is.
 */
public class PermissionRouter {

    public void route(Nav nav) {
        EventBus.post(new AlertEvent(nav));
    }
}
