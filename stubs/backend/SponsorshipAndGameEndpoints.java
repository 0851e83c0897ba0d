package backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The event backend stand-in's sponsorship and game routes: the schedule's sponsorship promos
 * (app.sponsorship3.SponsorshipApi), made from the event database's advertising banners, and the
 * game's actions (app.game.GameApi): each signed-in attendee's tracked actions (codes, ...) are
 * kept; an action scores one point, and the rank and leaderboard are made from the points (each
 * player named as its attendee in the attendee list database). The
 * game's tabs and its valid codes start from stubs/backend/seed/game.json (read on first use); an
 * unknown code is refused and not kept.
 */
public class SponsorshipAndGameEndpoints implements EventBackend.Endpoints {

    private final Map<String, List<JSONObject>> actions = new LinkedHashMap<>();
    private final JSONArray sections = new JSONArray();
    private final Set<String> codes = new HashSet<>();
    private boolean seeded;

    /** Reads the seed on first use, as DatabaseEndpoints does (a caller may point backend.seedDir at its own seed after the start). */
    private synchronized void seed() {
        if (seeded) return;
        seeded = true;
        try {
            File seed = new File(System.getProperty("backend.seedDir", "stubs/backend/seed"), "game.json");
            JSONObject json = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
            JSONArray tabs = json.getJSONArray("sections");
            for (int i = 0; i < tabs.length(); i++) putSection(tabs.getJSONObject(i));
            JSONArray valid = json.getJSONArray("codes");
            for (int i = 0; i < valid.length(); i++) codes.add(valid.getString(i));
        } catch (Exception e) {
            throw new IllegalStateException("game seed", e);
        }
    }

    /** Adds a tab to the game's definition (get-sections: type actions, my_code or my_network, key, label, ...). */
    public synchronized void putSection(JSONObject section) {
        seed();
        sections.put(section);
    }

    /** The game actions that an attendee (serial) sent, oldest first. */
    public synchronized List<JSONObject> actions(String attendee) {
        return new ArrayList<>(actions.getOrDefault(attendee, new ArrayList<>()));
    }

    private JSONObject rank(String attendee) throws Exception {
        int points = actions.getOrDefault(attendee, new ArrayList<>()).size();
        int rank = 1;
        for (List<JSONObject> other : actions.values()) if (other.size() > points) rank++;
        return new JSONObject().put("score", points).put("rank", rank).put("players", actions.size());
    }

    @Override
    public void register(EventBackend backend) {
        backend.route("GET", "/v1/action/get-sections", call -> {
            synchronized (this) {
                seed();
                return EventBackend.Reply.json(200, new JSONArray(sections.toString()));
            }
        });
        backend.route("POST", "/v1s/action/add-actions", call -> {
            String attendee = backend.attendeeOf(call);
            if (attendee == null) return EventBackend.Reply.json(401, new JSONObject().put("msg", "Not signed in").put("error_code", 401));
            Object sent = new JSONObject(call.bodyText()).get("actions");
            JSONArray list = sent instanceof JSONArray ? (JSONArray) sent : new JSONArray(sent.toString());
            JSONArray request = new JSONArray();
            synchronized (this) {
                seed();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject action = list.getJSONObject(i);
                    JSONObject data = action.optJSONObject("data");
                    String code = data != null && data.has("code") ? data.optString("code") : null;
                    if (code != null && !codes.contains(code)) {
                        // an unknown code: the app reads "error" as a failed submit
                        request.put(new JSONObject().put("key", action.optString("key")).put("error", "Unknown code"));
                        continue;
                    }
                    actions.computeIfAbsent(attendee, k -> new ArrayList<>()).add(action);
                    request.put(new JSONObject().put("key", action.optString("key"))
                            .put("info", code != null ? "Code " + code + " accepted" : ""));
                }
                return EventBackend.Reply.json(200, new JSONObject().put("rank", rank(attendee)).put("request", request));
            }
        });
        backend.route("GET", "/v1/action/get-rank", call -> {
            String attendee = backend.attendeeOf(call);
            if (attendee == null) return EventBackend.Reply.json(401, new JSONObject().put("msg", "Not signed in").put("error_code", 401));
            synchronized (this) {
                return EventBackend.Reply.json(200, rank(attendee));
            }
        });
        backend.route("GET", "/v1/action/leaderboard", call -> {
            JSONArray board = new JSONArray();
            // each player's name is its attendee's in the attendee list database
            DatabaseEndpoints.Store attendees = backend.part(DatabaseEndpoints.class).attendees();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(attendees.file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try {
                synchronized (this) {
                    List<String> players = new ArrayList<>(actions.keySet());
                    players.sort((a, b) -> actions.get(b).size() - actions.get(a).size());
                    for (String player : players) {
                        try (Cursor name = db.rawQuery("SELECT first_name || ' ' || last_name FROM attendee WHERE serial = ?", new String[]{player})) {
                            board.put(rank(player).put("id", player).put("name", name.moveToFirst() ? name.getString(0) : null)
                                    .put("points", actions.get(player).size()));
                        }
                    }
                }
            } finally {
                db.close();
            }
            return EventBackend.Reply.json(200, board);
        });
        backend.route("GET", "/v1/{cluster}/{appcode}/{event}/schedule/promo", call -> {
            DatabaseEndpoints.Store store = backend.part(DatabaseEndpoints.class)
                    .schedule(call.param("event") + "_" + Locale.getDefault().getLanguage());
            JSONArray assets = new JSONArray();
            int interval = 5;
            SQLiteDatabase db = SQLiteDatabase.openDatabase(store.file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor banners = db.rawQuery("SELECT name, picture_url, link FROM advertising_banners ORDER BY sort_order", null);
                 Cursor setting = db.rawQuery("SELECT value FROM settings_kv WHERE key = ?", new String[]{"CONFIG_sponsorship_display_interval"})) {
                while (banners.moveToNext()) {
                    assets.put(new JSONObject()
                            .put("images", new JSONArray().put(new JSONObject().put("url", banners.getString(1)).put("width", 0).put("height", 0)))
                            .put("alt_text", banners.getString(0))
                            .put("alt_text_color", "#FFFFFF")
                            .put("link", banners.isNull(2) ? JSONObject.NULL : banners.getString(2))
                            .put("color", "#000000"));
                }
                if (setting.moveToFirst()) interval = Integer.parseInt(setting.getString(0));
            } finally {
                db.close();
            }
            return EventBackend.Reply.json(200, new JSONObject().put("msg", "ok").put("data", new JSONObject()
                    .put("configuration", new JSONObject().put("display_interval", interval))
                    .put("assets", assets)));
        });
    }
}
