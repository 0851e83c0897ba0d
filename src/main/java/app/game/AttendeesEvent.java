/*
 * Carries a list of leaderboard entries as an event payload, keeping the given list reference as
 * it is.
 */
package app.game;

import java.util.ArrayList;

public class AttendeesEvent {
    private final ArrayList<LeaderboardEntry> attendees;

    public AttendeesEvent(ArrayList<LeaderboardEntry> attendees) {
        this.attendees = attendees;
    }

    public ArrayList<LeaderboardEntry> getAttendees() {
        return this.attendees;
    }
}
