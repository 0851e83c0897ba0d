/*
 * Keeps each database as a Store whose version and change lists are guarded by locking that Store,
 * and answers an update check by comparing the client's version with the Store's. An equal version
 * gives no change, a known older one gives a change-list link, and anything else gives a link to
 * the whole file, which fails with 410 once the version has moved on. Schedule versions count up
 * by one. Attendee-list versions are epoch milliseconds: the later of the last version plus 1000
 * and the current time cut to whole seconds, sent as UTC ISO text. schedule() and attendees() need
 * register to have run first, since building a store reads the backend's folder.
 */
package backend;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Event backend stand-in, data and sync: the event (schedule) database, the attendee
 * list database and the attendee's profile data (get-data, update, get-categories, logout). Each is built with SQLite from a plain SQL seed (stubs/backend/seed/*.sql) and
 * kept with its versions; changes sent to it become new versions, served to clients as change
 * lists (statements joined by ";;;;;") or as the whole SQLite file.
 */
public class DatabaseEndpoints implements EventBackend.Endpoints {

    /** A database this backend keeps: its live SQLite file, its version and the changes per version. */
    public static final class Store {
        final File file;
        final long base;
        long version;
        final Map<Long, List<String>> changes = new HashMap<>();

        Store(File file, long version) {
            this.file = file;
            this.base = version;
            this.version = version;
        }

        public synchronized long version() {
            return version;
        }
    }

    private EventBackend backend;
    private final Map<String, Store> schedules = new HashMap<>();
    private Store attendees;

    @Override
    public void register(EventBackend backend) {
        this.backend = backend;
        backend.route("GET", "/v1/admin/product/database/get-updates", this::scheduleUpdates);
        backend.route("GET", "/v1/admin/product/database/sqlite/{pid}/{version}", call ->
                file(schedule(call.param("pid")), call.param("version")));
        backend.route("GET", "/v1/admin/product/database/changelist/{pid}/{range}", call ->
                changes(schedule(call.param("pid")), call.param("range")));
        backend.route("POST", "/v1/admin/product/database/changes/{pid}", call ->
                EventBackend.Reply.json(200, new JSONObject().put("version",
                        publish(schedule(call.param("pid")), call.bodyText().split("\\s*;;;;;\\s*"), false))));
        backend.route("GET", "/v1/profile/get-data", this::profileData);
        backend.route("POST", "/v1/profile/update", this::profileUpdate);
        backend.route("GET", "/v1/profile/get-categories", this::profileCategories);
        backend.route("GET", "/v1/live/logout", call -> {
            String auth = call.header("X-EB-Attendee-Auth");
            if (auth != null && auth.startsWith("Bearer ")) backend.sessions.remove(auth.substring(7));
            return EventBackend.Reply.json(200, new JSONObject().put("success", true));
        });
        backend.route("GET", "/v1/attendee-list/get-updates", this::attendeeUpdates);
        // a plain database, no X-Db-Info: the app keys an encrypted one with its product variant, empty in this product
        backend.route("GET", "/v1/attendee-list/sqlite/{version}", call ->
                authorized(call) ? file(attendees(), call.param("version")) : unauthorized());
        backend.route("GET", "/v1/attendee-list/diff/{range}", call ->
                authorized(call) ? changes(attendees(), call.param("range")) : unauthorized());
        backend.route("POST", "/v1/attendee-list/changes", call ->
                EventBackend.Reply.json(200, new JSONObject().put("version",
                        iso(publish(attendees(), call.bodyText().split("\\s*;;;;;\\s*"), true)))));
    }

    /** Profile data each attendee sent with v1/profile/update, by attendee serial. */
    private final Map<String, JSONObject> profiles = new HashMap<>();

    /** The profile data an attendee has sent, or null. */
    public JSONObject profile(String attendee) {
        synchronized (profiles) {
            return profiles.get(attendee);
        }
    }

    private EventBackend.Reply profileData(EventBackend.Call call) throws Exception {
        String user = call.query.get("profile_user_id");
        JSONObject data = new JSONObject();
        synchronized (profiles) {
            JSONObject stored = profiles.get(user);
            if (stored != null) {
                // aux data: only the keys that hold an object
                for (java.util.Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (stored.get(key) instanceof JSONObject) data.put(key, stored.get(key));
                }
            }
        }
        return EventBackend.Reply.json(200, data);
    }

    private EventBackend.Reply profileUpdate(EventBackend.Call call) throws Exception {
        String user = backend.attendeeOf(call);
        if (user == null) return unauthorized();
        Map<String, String> form = call.form();
        String text = form.containsKey("updates") ? form.get("updates") : call.query.get("updates");
        if (text == null && call.bodyText().trim().startsWith("{")) text = new JSONObject(call.bodyText()).optString("updates", null);
        JSONObject updates = new JSONObject(text == null ? "{}" : text);
        synchronized (profiles) {
            JSONObject stored = profiles.get(user);
            if (stored == null) profiles.put(user, stored = new JSONObject());
            for (java.util.Iterator<String> keys = updates.keys(); keys.hasNext(); ) {
                String key = keys.next();
                stored.put(key, updates.get(key));
            }
        }
        // the attendee list shows the new names as its next version
        List<String> changes = new ArrayList<>();
        for (String column : new String[]{"first_name", "last_name", "subtitle", "picture_url"}) {
            if (updates.has(column)) {
                changes.add("UPDATE attendee SET " + column + " = "
                        + android.database.DatabaseUtils.sqlEscapeString(updates.getString(column))
                        + " WHERE serial = " + Long.parseLong(user));
            }
        }
        // the attendee search text follows the names
        if (!changes.isEmpty()) changes.add("UPDATE attendee SET search = first_name || ' ' || last_name || ' ' || IFNULL(subtitle, '')"
                + " WHERE serial = " + Long.parseLong(user));
        if (!changes.isEmpty()) publish(attendees(), changes.toArray(new String[0]), true);
        return EventBackend.Reply.json(200, new JSONObject().put("success", true).put("updates", updates));
    }

    private EventBackend.Reply profileCategories(EventBackend.Call call) throws Exception {
        org.json.JSONArray list = new org.json.JSONArray();
        Store store = attendees();
        synchronized (store) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(store.file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (android.database.Cursor c = db.rawQuery("SELECT serial, title FROM attendee_category ORDER BY sort_order", null)) {
                while (c.moveToNext()) {
                    list.put(new JSONObject().put("id", c.getInt(0)).put("category", c.getString(1)).put("active", "1"));
                }
            } finally {
                db.close();
            }
        }
        return EventBackend.Reply.json(200, list);
    }

    /** The schedule database of an event ("code_lang"), built from the seed on first use. */
    public synchronized Store schedule(String pid) throws Exception {
        Store store = schedules.get(pid);
        if (store == null) {
            store = build("schedule-" + pid.replaceAll("[^A-Za-z0-9_-]", "_"), "schedule.sql");
            schedules.put(pid, store);
        }
        return store;
    }

    /** The schedule databases built so far, one an event. */
    public synchronized List<Store> schedules() {
        return new ArrayList<>(schedules.values());
    }

    /** The attendee list database, built from the seed on first use. */
    public synchronized Store attendees() throws Exception {
        if (attendees == null) attendees = build("attendees", "attendees.sql");
        return attendees;
    }

    /**
     * Applies statements to a store as its next version and keeps them as that version's change
     * list; the statement that sets the database's own version is added to them.
     */
    public long publish(Store store, String[] statements, boolean dateVersion) {
        synchronized (store) {
            long next = dateVersion ? Math.max(store.version + 1000, System.currentTimeMillis() / 1000 * 1000) : store.version + 1;
            List<String> list = new ArrayList<>();
            for (String s : statements) if (!s.trim().isEmpty()) list.add(s.trim());
            list.add(dateVersion
                    ? "UPDATE info SET value = '" + iso(next) + "' WHERE key = 'version'"
                    : "UPDATE info SET db_version = " + next + " WHERE serial = 1");
            SQLiteDatabase db = SQLiteDatabase.openDatabase(store.file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            try {
                db.beginTransaction();
                for (String s : list) db.execSQL(s);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
            store.changes.put(next, list);
            store.version = next;
            return next;
        }
    }

    private Store build(String name, String seed) throws Exception {
        File file = new File(backend.folder(), name + ".sqlite");
        File seedFile = new File(System.getProperty("backend.seedDir", "stubs/backend/seed"), seed);
        String sql = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        long version;
        try {
            for (String statement : statements(sql)) db.execSQL(statement);
            if (seed.equals("schedule.sql")) {
                // The seed's event runs from today (the device's date): its first day moves to today, the others follow.
                try (android.database.Cursor c = db.rawQuery("SELECT min(date(time_start)) FROM event", null)) {
                    c.moveToFirst();
                    String shift = String.format(Locale.ROOT, "%+d days", java.time.temporal.ChronoUnit.DAYS.between(
                            java.time.LocalDate.parse(c.getString(0)), java.time.LocalDate.now()));
                    db.execSQL("UPDATE event SET time_start = datetime(time_start, ?), time_stop = datetime(time_stop, ?)",
                            new Object[] {shift, shift});
                }
            }
            try (android.database.Cursor c = db.rawQuery(seed.equals("schedule.sql")
                    ? "SELECT db_version FROM info WHERE serial = 1" : "SELECT value FROM info WHERE key = 'version'", null)) {
                c.moveToFirst();
                version = seed.equals("schedule.sql") ? c.getLong(0) : parseIso(c.getString(0));
            }
        } finally {
            db.close();
        }
        return new Store(file, version);
    }

    /** Splits a seed file into statements: ";" at a line's end closes one; "--" lines are comments. */
    static List<String> statements(String sql) {
        List<String> out = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String line : sql.split("\n")) {
            if (line.trim().startsWith("--")) continue;
            current.append(line).append('\n');
            if (line.trim().endsWith(";")) {
                out.add(current.toString().trim());
                current.setLength(0);
            }
        }
        if (!current.toString().trim().isEmpty()) out.add(current.toString().trim());
        return out;
    }

    private EventBackend.Reply scheduleUpdates(EventBackend.Call call) throws Exception {
        String pid = call.query.get("pid");
        if (pid == null || pid.isEmpty()) {
            return EventBackend.Reply.json(400, new JSONObject().put("msg", "Missing pid").put("error_code", 400));
        }
        Store store = schedule(pid);
        String have = call.query.get("version");
        JSONObject json = new JSONObject().put("msg", "OK").put("status", "ok");
        synchronized (store) {
            Long from = have == null || have.isEmpty() ? null : parseLong(have);
            if (from != null && from == store.version) {
                return EventBackend.Reply.json(200, json.put("type", "nochange").put("version", String.valueOf(store.version)));
            }
            String base = backend.baseUrl() + "v1/admin/product/database/";
            if (from != null && from < store.version && hasChanges(store, from)) {
                return EventBackend.Reply.json(200, json.put("type", "changelist")
                        .put("version", from + "-" + store.version)
                        .put("content", base + "changelist/" + pid + "/" + from + "-" + store.version)
                        .put("size", changeText(store, from).length()));
            }
            return EventBackend.Reply.json(200, json.put("type", "sqlite")
                    .put("version", String.valueOf(store.version))
                    .put("content", base + "sqlite/" + pid + "/" + store.version)
                    .put("size", store.file.length()));
        }
    }

    private EventBackend.Reply attendeeUpdates(EventBackend.Call call) throws Exception {
        if (!authorized(call)) return unauthorized();
        Store store = attendees();
        String have = call.query.get("version");
        JSONObject json = new JSONObject().put("msg", "OK");
        synchronized (store) {
            Long from = have == null || have.isEmpty() ? null : parseIso(have);
            if (from != null && from == store.version) {
                return EventBackend.Reply.json(200, json.put("version", iso(store.version)));
            }
            String base = backend.baseUrl() + "v1/attendee-list/";
            if (from != null && from < store.version && hasChanges(store, from)) {
                return EventBackend.Reply.json(200, json.put("version", iso(store.version))
                        .put("content", base + "diff/" + from + "-" + store.version)
                        .put("size", changeText(store, from).length()));
            }
            return EventBackend.Reply.json(200, json.put("version", iso(store.version))
                    .put("content", base + "sqlite/" + store.version)
                    .put("size", store.file.length()));
        }
    }

    private EventBackend.Reply file(Store store, String version) throws Exception {
        synchronized (store) {
            if (!version.equals(String.valueOf(store.version))) {
                return EventBackend.Reply.json(410, new JSONObject().put("msg", "Version gone").put("error_code", 410));
            }
            return new EventBackend.Reply(200, "application/octet-stream", Files.readAllBytes(store.file.toPath()));
        }
    }

    private EventBackend.Reply changes(Store store, String range) {
        String[] parts = range.split("-");
        synchronized (store) {
            long from = Long.parseLong(parts[0]);
            if (parts.length != 2 || Long.parseLong(parts[1]) != store.version || !hasChanges(store, from)) {
                return EventBackend.Reply.json(410, "{\"msg\":\"Changes gone\",\"error_code\":410}");
            }
            return EventBackend.Reply.text(200, changeText(store, from));
        }
    }

    private static boolean hasChanges(Store store, long from) {
        // the client stands at the seed's version or at one published here: all later changes are known
        return from == store.base || store.changes.containsKey(from);
    }

    private static String changeText(Store store, long from) {
        StringBuilder text = new StringBuilder();
        store.changes.keySet().stream().filter(v -> v > from).sorted().forEach(v -> {
            for (String s : store.changes.get(v)) {
                if (text.length() > 0) text.append("\n;;;;;\n");
                text.append(s);
            }
        });
        return text.toString();
    }

    /** A bearer token that a login session holds. */
    private boolean authorized(EventBackend.Call call) {
        return backend.attendeeOf(call) != null;
    }

    private static EventBackend.Reply unauthorized() {
        return EventBackend.Reply.json(401, "{\"msg\":\"Not authorized\",\"error_code\":401}");
    }

    private static Long parseLong(String s) {
        try {
            return (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String iso(long millis) {
        return isoFormat().format(new Date(millis));
    }

    static Long parseIso(String s) {
        try {
            return isoFormat().parse(s).getTime();
        } catch (Exception e) {
            return null;
        }
    }
}
