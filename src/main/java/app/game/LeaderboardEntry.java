/*
 * Holds one leaderboard row parsed from JSON: rank, name, points and an id that the leaderboard
 * uses to open that attendee.
 */
package app.game;

import org.json.JSONObject;

public class LeaderboardEntry {
    private int rank;
    private int points;
    private String name;
    private long entryId;

    /**
     * Missing keys give 0 for the numbers and an empty name, so a partial row still builds.
     */
    public LeaderboardEntry(final JSONObject jsonObject) {
        rank = jsonObject.optInt("rank");
        name = jsonObject.optString("name");
        points = jsonObject.optInt("points");
        entryId = jsonObject.optLong("id");
    }

    public long getEntryId() {
        return entryId;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }

    public int getRank() {
        return rank;
    }
}
