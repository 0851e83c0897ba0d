/*
 * Event carrying one updated game tab, which subscribers match by key.
 */
package app.game;

public class GameTabUpdatedEvent {
    private final GameTab tab;

    public GameTabUpdatedEvent(GameTab tab) {
        this.tab = tab;
    }

    public GameTab getTab() {
        return this.tab;
    }
}
