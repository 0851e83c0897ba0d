/*
 * Holds a player's score, rank and player count read from JSON; any field whose key is absent
 * stays null, and the no-argument constructor leaves all three null.
 */
package app.game;

import org.json.JSONObject;

public class Ranking {

    private Integer score;
    private Integer rank;
    private Integer players;

    public Ranking() {}

    public Ranking(JSONObject object) {
        rank = object.has("rank") ? Integer.valueOf(object.optInt("rank")) : null;
        players = object.has("players") ? Integer.valueOf(object.optInt("players")) : null;
        score = object.has("score") ? Integer.valueOf(object.optInt("score")) : null;
    }

    public Integer getScore() {
        return score;
    }

    public Integer getRank() {
        return rank;
    }

    public Integer getPlayers() {
        return players;
    }
}
