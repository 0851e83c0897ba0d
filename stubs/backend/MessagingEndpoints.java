package backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Event backend stand-in, attendee messaging: the direct messages between attendees
 * (v1/message/sync, app.sync.AttendeeMessagingApi) and each event's attendee stream, its social wall
 * (v2/streams/{pid}/messages, app.sync.MessageSyncManager), and the sessions with open polls. It keeps what signed-in attendees send,
 * as sent by the attendee of the call's session (X-EB-Attendee-Auth).
 */
public class MessagingEndpoints implements EventBackend.Endpoints {

    private EventBackend backend;
    /** Direct messages in the order they came; a sync's version is how many of them it has seen. */
    private final List<JSONObject> directMessages = new ArrayList<>();
    /** Each event's stream posts (and comments: those with a parent_uuid), oldest first, by pid. */
    private final Map<String, List<JSONObject>> streams = new LinkedHashMap<>();

    @Override
    public void register(EventBackend backend) {
        this.backend = backend;
        // with messages to send, a POST (JSON body); without, a GET (the query)
        backend.route("POST", "/v1/message/sync", this::syncMessages);
        backend.route("GET", "/v1/message/sync", this::syncMessages);
        backend.route("POST", "/v2/streams/{pid}/messages", this::post);
        backend.route("GET", "/v2/streams/{pid}/messages", this::messages);
        backend.route("GET", "/v1/poll/object", this::sessionsWithPolls);
    }

    /**
     * The sessions with open polls (v1/poll/object, SessionSync.fetchSessionsWithPolls): those of the event databases
     * kept (DatabaseEndpoints' schedule stores) whose details display type has a session_live_polls row; none for another status.
     */
    private EventBackend.Reply sessionsWithPolls(EventBackend.Call call) throws Exception {
        Set<String> guids = new LinkedHashSet<>();
        if ("open".equals(call.query.get("status"))) {
            for (DatabaseEndpoints.Store store : backend.part(DatabaseEndpoints.class).schedules()) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(store.file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                try (Cursor sessions = db.rawQuery("SELECT serial FROM event WHERE details_display_type IN"
                        + " (SELECT type FROM details_display WHERE style = ?) ORDER BY serial", new String[]{"session_live_polls"})) {
                    while (sessions.moveToNext()) guids.add("event:::" + sessions.getLong(0));
                } finally {
                    db.close();
                }
            }
        }
        JSONArray list = new JSONArray();
        for (String guid : guids) list.put(new JSONObject().put("guid", guid));
        return EventBackend.Reply.json(200, list);
    }

    /** The posts and comments of every event's stream, as kept. */
    public synchronized List<JSONObject> posts() {
        List<JSONObject> all = new ArrayList<>();
        for (List<JSONObject> stream : streams.values()) all.addAll(stream);
        return all;
    }

    /**
     * Keeps the messages sent ({messages: JSON text of [{recipient_id, message, timestamp, uuid}]}, a
     * uuid once) and answers the attendee's messages, sent and received, after the version it has.
     */
    private synchronized EventBackend.Reply syncMessages(EventBackend.Call call) throws Exception {
        String user = backend.attendeeOf(call);
        if (user == null) return EventBackend.Reply.json(401, new JSONObject().put("msg", "Not authorized").put("error_code", 401));
        JSONObject fields = "POST".equals(call.method) ? new JSONObject(call.bodyText()) : new JSONObject(call.query);
        JSONArray sent = new JSONArray(fields.optString("messages", "[]"));
        for (int i = 0; i < sent.length(); i++) {
            JSONObject item = sent.getJSONObject(i);
            if (find(directMessages, item.getString("uuid")) == null) {
                directMessages.add(new JSONObject().put("sender_id", Long.parseLong(user)).put("recipient_id", item.getLong("recipient_id"))
                        .put("message", item.getString("message")).put("timestamp", item.getString("timestamp")).put("uuid", item.getString("uuid")));
            }
        }
        JSONArray messages = new JSONArray();
        for (int i = Math.max(0, fields.optInt("version", 0)); i < directMessages.size(); i++) {
            JSONObject message = directMessages.get(i);
            if (user.equals(String.valueOf(message.getLong("sender_id"))) || user.equals(String.valueOf(message.getLong("recipient_id")))) messages.put(message);
        }
        return EventBackend.Reply.json(200, new JSONObject().put("messages", messages).put("version", String.valueOf(directMessages.size())));
    }

    /**
     * A post to the stream ({messages: [{uuid, message, timestamp, picture?, picture_big?, parent_uuid?}]}),
     * kept as sent, visible, with its sender and the hash tags of its text; a uuid it has already is 409.
     */
    private synchronized EventBackend.Reply post(EventBackend.Call call) throws Exception {
        String user = backend.attendeeOf(call);
        if (user == null) return EventBackend.Reply.json(401, new JSONObject().put("msg", "Not authorized").put("error_code", 401));
        List<JSONObject> stream = streams.computeIfAbsent(call.param("pid"), k -> new ArrayList<>());
        JSONArray sent = new JSONObject(call.bodyText()).getJSONArray("messages");
        JSONArray posted = new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject item = sent.getJSONObject(i);
            if (find(stream, item.getString("uuid")) != null) return EventBackend.Reply.json(409, new JSONObject().put("msg", "Exists").put("error_code", 409));
            JSONArray tags = new JSONArray();
            for (Matcher m = Pattern.compile("#(\\w+)").matcher(item.optString("message")); m.find(); ) tags.put(m.group(1));
            JSONObject message = new JSONObject(item.toString()).put("sender_id", Long.parseLong(user)).put("visible", 1).put("hashtags", tags);
            stream.add(message);
            posted.put(message);
        }
        return EventBackend.Reply.json(200, new JSONObject().put("messages", posted));
    }

    /** The stream's posts (optionally those with a hash tag), each with the number of its comments. */
    private synchronized EventBackend.Reply messages(EventBackend.Call call) throws Exception {
        String tag = call.query.get("hashtags");
        List<JSONObject> stream = streams.computeIfAbsent(call.param("pid"), k -> new ArrayList<>());
        JSONArray messages = new JSONArray();
        for (JSONObject message : stream) {
            if (message.has("parent_uuid") || (tag != null && !message.getJSONArray("hashtags").toString().contains(JSONObject.quote(tag)))) continue;
            int comments = 0;
            for (JSONObject other : stream) if (message.getString("uuid").equals(other.optString("parent_uuid"))) comments++;
            messages.put(new JSONObject(message.toString()).put("comments", comments));
        }
        return EventBackend.Reply.json(200, new JSONObject().put("messages", messages));
    }

    private static JSONObject find(List<JSONObject> messages, String uuid) {
        for (JSONObject message : messages) if (uuid.equals(message.optString("uuid"))) return message;
        return null;
    }
}
