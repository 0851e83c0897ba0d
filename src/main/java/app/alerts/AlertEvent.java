package app.alerts;

import analytics.Nav;

/**
 * An alert to show in the app (posted on app.bus.EventBus by ActionRouter; app.ui.AlertInfoHandler
 * shows it): the nav carries the message, its action and its cancel url.
 */
public class AlertEvent {
    private final Nav nav;

    public AlertEvent(Nav nav) {
        this.nav = nav;
    }

    public Nav getNav() {
        return nav;
    }
}
