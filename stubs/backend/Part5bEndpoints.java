package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part 5b's endpoints of the event backend stand-in: the cluster guide (the event list of the
 * multi-event picker, app/event/DefaultEventApi), the Today screen's images and the proxy's session
 * statuses (sessionstatus/DefaultSessionStatusRepository).
 */
public class Part5bEndpoints implements EventBackend.Endpoints {
    /** The status of each session object, by its object id (the session's original serial); tests may change it. */
    public final java.util.Map<String, String> sessionStatuses = new java.util.LinkedHashMap<>();

    public Part5bEndpoints() {
        sessionStatuses.put("S2", "live");
        sessionStatuses.put("S3", "full");
    }

    @Override
    public void register(EventBackend backend) {
        backend.route("GET", "/v1/admin/info/cluster/guides", call -> EventBackend.Reply.json(200, new JSONObject()
                .put("app_events", new JSONArray().put(event("devcon26", "DevCon 2026", "2026-12-15", "2026-12-16", 1)))
                .put("events", new JSONArray()
                        .put(event("mobile26", "Mobile Summit", "2027-03-02", "2027-03-03", 1))
                        .put(event("expo25", "Expo 2025", "2025-05-10", "2025-05-11", 0)))
                .put("multi_event_apps", new JSONArray())
                .put("biz_info", new JSONObject().put("cluster_group", "demo"))
                .put("app_links", new JSONObject())));
        // the Today screen's background images (today/image/TodayImageApi)
        backend.route("GET", "/v1/{cluster}/{appCode}/{eventCode}/today", call -> EventBackend.Reply.json(200, new JSONObject()
                .put("data", new JSONObject().put("defaultImages", new JSONArray()
                        .put(new JSONObject().put("url", backend.baseUrl() + "static/keynote.png").put("width", 1080).put("height", 720))))));
        backend.route("GET", "/{version}/session_status/{eventCode}", call -> {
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

    private static JSONObject event(String code, String name, String start, String end, int showApp) throws org.json.JSONException {
        return new JSONObject().put("name", name).put("event_code", code).put("lowercase_code", code)
                .put("start_date", start).put("end_date", end).put("time_zone", "UTC").put("show_app", showApp)
                .put("description", name + " (" + start + ")");
    }
}
