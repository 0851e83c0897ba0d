package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The event backend stand-in's cluster endpoints: the cluster guide (the event list of the
 * multi-event picker, app/event/DefaultEventApi), the Today screen's images and the proxy's session
 * statuses (sessionstatus/DefaultSessionStatusRepository), from stubs/backend/seed/cluster.json,
 * read on first use.
 */
public class ClusterEndpoints implements EventBackend.Endpoints {
    /** The status of each session object, by its object id (the session's original serial); tests may change it. */
    public final java.util.Map<String, String> sessionStatuses = new java.util.LinkedHashMap<>();

    private JSONObject seed;

    /** The seed, read on first use (after a caller may have pointed backend.seedDir at its own); its statuses join sessionStatuses. */
    private synchronized JSONObject seed() throws Exception {
        if (seed == null) {
            File file = new File(System.getProperty("backend.seedDir", "stubs/backend/seed"), "cluster.json");
            seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONObject statuses = seed.getJSONObject("session_statuses");
            synchronized (sessionStatuses) {
                for (java.util.Iterator<String> it = statuses.keys(); it.hasNext(); ) {
                    String id = it.next();
                    sessionStatuses.putIfAbsent(id, statuses.getString(id));
                }
            }
        }
        return seed;
    }

    @Override
    public void register(EventBackend backend) {
        backend.route("GET", "/v1/admin/info/cluster/guides", call -> EventBackend.Reply.json(200, seed().getJSONObject("guide")));
        // the Today screen's background images (today/image/TodayImageApi)
        backend.route("GET", "/v1/{cluster}/{appCode}/{eventCode}/today", call -> EventBackend.Reply.json(200, new JSONObject()
                .put("data", new JSONObject().put("defaultImages", seed().getJSONArray("today_images")))));
        backend.route("GET", "/{version}/session_status/{eventCode}", call -> {
            seed();
            JSONArray statuses = new JSONArray();
            synchronized (sessionStatuses) {
                for (java.util.Map.Entry<String, String> e : sessionStatuses.entrySet()) {
                    statuses.put(new JSONObject().put("object_id", e.getKey()).put("status", e.getValue()));
                }
            }
            return EventBackend.Reply.json(200, new JSONObject().put("msg", "OK")
                    .put("data", new JSONObject().put("session_status", statuses)));
        });
    }
}
