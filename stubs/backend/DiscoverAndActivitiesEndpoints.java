package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Event backend stand-in, discover, activities and recommendations: the discover sequences
 * (with etags, so an unchanged screen answers 304), the attendee journey activity lists with the
 * statuses attendees send, and the attendee's matches. What it serves starts from
 * stubs/backend/seed/discover.json (read on first use) and changes with what it is sent (status syncs, put* calls).
 */
public class DiscoverAndActivitiesEndpoints implements EventBackend.Endpoints {

    private final Map<String, JSONObject> sequences = new LinkedHashMap<>();
    private final Map<String, JSONArray> activityLists = new LinkedHashMap<>();
    private final Map<String, String> statuses = new LinkedHashMap<>();
    private JSONArray matches = new JSONArray();
    private int dataVersion = 0;
    private boolean seeded;

    @Override
    public void register(EventBackend backend) {
        backend.route("GET", "/v1/{cluster}/{appCode}/{eventCode}/discover-sequence/{id}", this::sequence);
        backend.route("GET", "/v1/{cluster}/{appCode}/{eventCode}/activities/{listId}", this::activities);
        backend.route("POST", "/v1/{cluster}/{appCode}/{eventCode}/status_sync", this::statusSync);
        backend.route("GET", "/v2/profile/matches", this::matches);
    }

    /** Reads the seed on first use, as DatabaseEndpoints does (a caller may point backend.seedDir at its own seed after the start). */
    private synchronized void seed() {
        if (seeded) return;
        seeded = true;
        try {
            File seed = new File(System.getProperty("backend.seedDir", "stubs/backend/seed"), "discover.json");
            JSONObject json = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
            JSONObject seqs = json.getJSONObject("sequences");
            for (java.util.Iterator<String> it = seqs.keys(); it.hasNext(); ) {
                String id = it.next();
                putSequence(id, seqs.getJSONObject(id));
            }
            JSONObject lists = json.getJSONObject("activities");
            for (java.util.Iterator<String> it = lists.keys(); it.hasNext(); ) {
                String id = it.next();
                putActivities(id, lists.getJSONArray(id));
            }
            matches = json.getJSONArray("matches");
        } catch (Exception e) {
            throw new IllegalStateException("discover seed", e);
        }
    }

    /** Puts (or replaces) the screen a discover sequence shows; its etag changes with it. */
    public synchronized void putSequence(String sequenceId, JSONObject screen) {
        seed();
        sequences.put(sequenceId, screen);
    }

    public synchronized void putActivities(String listId, JSONArray activities) {
        seed();
        activityLists.put(listId, activities);
    }

    /** The status last sent for an activity, or null. */
    public synchronized String status(String activityId) {
        return statuses.get(activityId);
    }

    private synchronized EventBackend.Reply sequence(EventBackend.Call call) throws Exception {
        seed();
        JSONObject screen = sequences.get(call.param("id"));
        if (screen == null) return error(404, "Not found", "discover_sequence_not_found");
        String etag = "\"" + Integer.toHexString(screen.toString().hashCode()) + "\"";
        if (etag.equals(call.header("If-None-Match"))) return new EventBackend.Reply(304, "application/json", new byte[0]);
        return EventBackend.Reply.json(200, new JSONObject().put("msg", "OK").put("data", screen)).header("etag", etag);
    }

    private synchronized EventBackend.Reply activities(EventBackend.Call call) throws Exception {
        seed();
        JSONArray list = activityLists.get(call.param("listId"));
        if (list == null) return error(404, "Not found", "activity_list_not_found");
        return EventBackend.Reply.json(200, new JSONObject().put("msg", "OK").put("data", list));
    }

    /** Stores the statuses sent, then answers every stored status under a new data version. */
    private synchronized EventBackend.Reply statusSync(EventBackend.Call call) throws Exception {
        JSONArray sent = new JSONObject(call.bodyText()).optJSONArray("statuses");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject s = sent.getJSONObject(i);
            statuses.put(s.getString("activity_id"), s.getString("status"));
        }
        dataVersion++;
        JSONArray all = new JSONArray();
        for (Map.Entry<String, String> e : statuses.entrySet()) {
            all.put(new JSONObject().put("activity_id", e.getKey()).put("status", e.getValue()));
        }
        JSONObject data = new JSONObject().put("data_version", String.valueOf(dataVersion)).put("statuses", all);
        return EventBackend.Reply.json(200, new JSONObject().put("msg", "OK").put("data", data));
    }

    /** The attendee's matches, only of the object types named in "filters" when it is sent. */
    private synchronized EventBackend.Reply matches(EventBackend.Call call) throws Exception {
        seed();
        String filters = call.query.get("filters");
        JSONArray types = filters == null ? null : new JSONArray(filters);
        JSONArray result = new JSONArray();
        for (int i = 0; i < matches.length(); i++) {
            JSONObject match = matches.getJSONObject(i);
            boolean wanted = types == null;
            for (int t = 0; types != null && t < types.length(); t++) {
                wanted |= types.getString(t).equals(match.getString("type"));
            }
            if (wanted) result.put(match);
        }
        return EventBackend.Reply.json(200, result);
    }

    private static EventBackend.Reply error(int status, String title, String code) throws Exception {
        JSONObject error = new JSONObject().put("title", title).put("code", code).put("status", status);
        return EventBackend.Reply.json(status, new JSONObject().put("error", new JSONArray().put(error)));
    }
}
