/*
 * Timestamps are compared as plain strings, so the later one wins only when both share one format
 * and width, and on a tie the sent item wins. The version counts every sync that carried a
 * favorites object, for all attendees together rather than for each one.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The event backend stand-in's favourites and meetings endpoints: the favourites sync (app.sync.FavoriteSyncApi) and
 * the proxy's meetings list (app.meetings.MeetingRequestFactory: each attendee's meetings by the
 * X-EB-sso-id header, as a test or the start stored them).
 * It keeps each signed-in attendee's favourites per list (schedule_list, index_list, venue_list,
 * attendee_list, vote_list) and object; of two states of one object the later timestamp wins.
 * Every answer holds all the attendee's favourites.
 */
public class FavoritesAndMeetingsEndpoints implements EventBackend.Endpoints {

    private EventBackend backend;
    /** attendee -> list -> object_id -> {object_id, value, timestamp} */
    private final Map<String, Map<String, Map<String, JSONObject>>> favorites = new LinkedHashMap<>();
    private int version;
    /** sso id -> meetings ({id, name, start_time, end_time, status, location: {name}, ...}) */
    private final Map<String, JSONArray> meetings = new LinkedHashMap<>();

    @Override
    public void register(EventBackend backend) {
        this.backend = backend;
        backend.route("POST", "/v1/favorite/sync", this::sync);
        backend.route("GET", "/v1/favorite/sync", this::sync);
        backend.route("GET", "/proxy/v1/meetings/{eventCode}", this::meetings);
    }

    /** The stored favourite of an attendee's object in a list, or null. */
    public synchronized JSONObject favorite(String attendee, String list, String objectId) {
        Map<String, Map<String, JSONObject>> own = favorites.get(attendee);
        return own == null || own.get(list) == null ? null : own.get(list).get(objectId);
    }

    /** Stores a favourite as if another device of the attendee had synced it. */
    public synchronized void put(String attendee, String list, JSONObject item) throws Exception {
        favorites.computeIfAbsent(attendee, k -> new LinkedHashMap<>())
                .computeIfAbsent(list, k -> new LinkedHashMap<>()).put(item.getString("object_id"), item);
    }

    private synchronized EventBackend.Reply sync(EventBackend.Call call) throws Exception {
        String attendee = backend.attendeeOf(call);
        if (attendee == null) {
            return EventBackend.Reply.json(401, new JSONObject().put("msg", "Not signed in").put("error_code", 401));
        }
        Map<String, Map<String, JSONObject>> own = favorites.computeIfAbsent(attendee, k -> new LinkedHashMap<>());
        String text = call.bodyText();
        JSONObject sent = text.isEmpty() ? new JSONObject() : new JSONObject(text).optJSONObject("favorites");
        if (sent != null) {
            for (java.util.Iterator<String> lists = sent.keys(); lists.hasNext(); ) {
                String list = lists.next();
                JSONArray items = sent.getJSONArray(list);
                Map<String, JSONObject> stored = own.computeIfAbsent(list, k -> new LinkedHashMap<>());
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String id = String.valueOf(item.get("object_id"));
                    JSONObject before = stored.get(id);
                    if (before == null || before.optString("timestamp").compareTo(item.optString("timestamp")) <= 0) {
                        stored.put(id, item);
                    }
                }
            }
            version++;
        }
        JSONObject lists = new JSONObject();
        for (Map.Entry<String, Map<String, JSONObject>> list : own.entrySet()) {
            lists.put(list.getKey(), new JSONArray(list.getValue().values()));
        }
        return EventBackend.Reply.json(200, new JSONObject().put("version", String.valueOf(version)).put("favorites", lists));
    }

    /** Adds a meeting to an attendee's (sso id's) list. */
    public synchronized void putMeeting(String ssoId, JSONObject meeting) {
        meetings.computeIfAbsent(ssoId, k -> new JSONArray()).put(meeting);
    }

    private synchronized EventBackend.Reply meetings(EventBackend.Call call) throws Exception {
        // The app sends the sso id as a header or, through ApiRequest.withParams, as a query parameter.
        String ssoId = call.header("X-EB-sso-id") != null ? call.header("X-EB-sso-id") : call.query.get("X-EB-sso-id");
        if (ssoId == null || ssoId.isEmpty()) {
            return EventBackend.Reply.json(401, new JSONObject().put("msg", "No sso id").put("error_code", 401));
        }
        JSONArray own = meetings.getOrDefault(ssoId, new JSONArray());
        return EventBackend.Reply.json(200, new JSONObject().put("msg", "ok").put("data", new JSONObject().put("meetings", own)));
    }
}
