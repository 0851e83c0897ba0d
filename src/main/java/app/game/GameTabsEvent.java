/*
 * Event carrying the full refreshed list of game tabs, which replaces the pager's tabs.
 */
package app.game;

import java.util.ArrayList;

public class GameTabsEvent {
    private final ArrayList<GameTab> tabs;

    public GameTabsEvent(ArrayList<GameTab> tabs) {
        this.tabs = tabs;
    }

    public ArrayList<GameTab> getTabs() {
        return this.tabs;
    }
}
