/*
 * Event carrying one Ranking object, stored as given.
 */
package app.game;

public class MyCodeEvent {
    private final Ranking tab;

    public MyCodeEvent(Ranking tab) {
        this.tab = tab;
    }

    public Ranking getTab() {
        return this.tab;
    }
}
