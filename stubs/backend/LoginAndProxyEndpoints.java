// Stand-in for the event backend's login, registration and proxy endpoints, and for two outside
// services that can't be had here: the sign-in service of the browser sign-in (Okta, an OpenID Connect
// provider, under /oauth2) and the recaptcha challenge (/recaptcha). See the class comment below.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Event backend stand-in, login, registration and the proxy API: passwordless login emails,
 * the proxy's sign-in, favourites, session registrations (register, cancel, drop/swap), web surveys,
 * recommendations and contact-me requests. It keeps what it is sent, per signed-in user.
 * Accounts: those of the seed's accounts.sql (each an attendee of attendees.sql, with its permissions and
 * roles; demo@example.org / demo to start), and addAccount(username, password).
 * It also stands in for the sign-in service (an OpenID Connect provider under /oauth2: a login form,
 * authorization codes, RS256-signed id tokens, its keys), for the browser sign-in (oauth.OktaAuthFlow),
 * and for the recaptcha challenge of throttled login emails (/recaptcha: a page whose link carries a token).
 */
public class LoginAndProxyEndpoints implements EventBackend.Endpoints {

    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final List<JSONObject> loginEmails = new ArrayList<>();
    private final Map<String, Map<String, JSONObject>> favorites = new LinkedHashMap<>();
    private final Map<String, Map<String, JSONObject>> registrations = new LinkedHashMap<>();
    private final List<JSONObject> contactRequests = new ArrayList<>();
    private final JSONArray webSurveys = new JSONArray();
    private final JSONArray recommendations = new JSONArray();
    private EventBackend backend;
    private final Map<String, JSONObject> codes = new LinkedHashMap<>();
    private final Map<String, String> refreshTokens = new LinkedHashMap<>();
    private RSAKey signingKey;
    private final java.util.Set<String> recaptchaTokens = new java.util.HashSet<>();
    private final Map<String, String> sessionKeys = new LinkedHashMap<>();

    @Override
    public void register(EventBackend backend) {
        this.backend = backend;
        try {
            backend.route("POST", "/v1/live/authenticate", this::authenticate);
            signingKey = new RSAKeyGenerator(2048).keyID("stand-in").generate();
            backend.route("GET", "/oauth2/v1/authorize", this::loginPage);
            backend.route("GET", "/recaptcha", this::recaptchaPage);
            backend.route("POST", "/oauth2/v1/authorize", this::authorize);
            backend.route("POST", "/oauth2/v1/token", this::token);
            backend.route("GET", "/oauth2/v1/keys", call -> EventBackend.Reply.json(200, new JWKSet(signingKey.toPublicJWK()).toString()));
            backend.route("POST", "/v1/login/email", this::loginEmail);
            backend.route("POST", "/{version}/auth/{eventCode}", this::auth);
            backend.route("POST", "/{version}/favs/{eventCode}", this::favs);
            backend.route("GET", "/{version}/registrations/{eventCode}", this::registrations);
            backend.route("PUT", "/{version}/registrations/{eventCode}/{action}", this::updateRegistration);
            backend.route("PATCH", "/{version}/registrations/{eventCode}", this::dropSwap);
            backend.route("GET", "/{version}/recommendations/{eventCode}", call -> ok(recommendationsData()));
            backend.route("GET", "/proxy/v1/websurveys/{eventCode}", call -> ok(new JSONObject().put("surveys", webSurveys)));
            backend.route("POST", "/proxy/v1/contact_me/{eventCode}", this::contactMe);
        } catch (Exception e) {
            throw new IllegalStateException("login and proxy endpoints", e);
        }
    }

    public synchronized void addAccount(String username, String password) throws Exception {
        passwords.put(username, password);
    }

    private SQLiteDatabase accounts;

    /** The seed's accounts (accounts.sql), read on first use as DatabaseEndpoints reads its seeds; their passwords join addAccount's. */
    private synchronized SQLiteDatabase accounts() throws Exception {
        if (accounts == null) {
            accounts = SQLiteDatabase.create(null);
            File seed = new File(System.getProperty("backend.seedDir", "stubs/backend/seed"), "accounts.sql");
            for (String statement : DatabaseEndpoints.statements(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8))) {
                accounts.execSQL(statement);
            }
            try (Cursor c = accounts.rawQuery("SELECT username, password FROM account", null)) {
                while (c.moveToNext()) passwords.putIfAbsent(c.getString(0), c.getString(1));
            }
        }
        return accounts;
    }

    private String password(String username) throws Exception {
        accounts();
        return passwords.get(username);
    }

    /** The rows of a query on the seed's accounts, each column's value by its name. */
    private List<JSONObject> accountRows(String sql, String... args) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        try (Cursor c = accounts().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) row.put(c.getColumnName(i), c.getString(i));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The profile data of an attendee of the attendee list: its names and picture, and its data extensions (allow_instant...). */
    private JSONObject attendeeData(String serial) throws Exception {
        JSONObject data = new JSONObject();
        DatabaseEndpoints.Store store = backend.part(DatabaseEndpoints.class).attendees();
        synchronized (store) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(store.file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor c = db.rawQuery("SELECT first_name, last_name, picture_url FROM attendee WHERE serial = ?", new String[]{serial});
                 Cursor extensions = db.rawQuery("SELECT key, value FROM data_extensions WHERE serial_ref = ?", new String[]{serial})) {
                for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) data.put(c.getColumnName(i), c.getString(i));
                while (extensions.moveToNext()) data.put(extensions.getString(0), extensions.getString(1));
            } finally {
                db.close();
            }
        }
        return data;
    }

    /** The login emails asked for, oldest first: {event_code, email, recaptcha_token}. */
    public synchronized List<JSONObject> loginEmails() throws Exception {
        return new ArrayList<>(loginEmails);
    }

    public synchronized void addWebSurvey(String title, String url, String status) throws Exception {
        webSurveys.put(new JSONObject().put("title", title).put("url", url).put("status", status));
    }

    /** The registration the user last got for a session (object_id), or null. */
    public synchronized JSONObject registration(String userId, String objectId) throws Exception {
        Map<String, JSONObject> own = registrations.get(userId);
        return own == null ? null : own.get(objectId);
    }

    /** The user's favourites as the proxy keeps them, by "<type>:<object_id>" (another device's may be added). */
    public synchronized Map<String, JSONObject> favorites(String user) {
        return favorites.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    /** The request-signing key ("<id>:::<secret>") handed out with a login's session token, or null. */
    public synchronized String sessionKey(String token) {
        return sessionKeys.get(token);
    }

    public synchronized List<JSONObject> contactRequests() throws Exception {
        return new ArrayList<>(contactRequests);
    }

    private synchronized EventBackend.Reply loginEmail(EventBackend.Call call) throws Exception {
        JSONObject body = new JSONObject(call.bodyText());
        String email = body.optString("email");
        int earlier = 0;
        for (JSONObject sent : loginEmails) if (sent.optString("email").equalsIgnoreCase(email)) earlier++;
        // A fourth request for one address is throttled, unless a solved recaptcha's token comes with it.
        boolean solved = recaptchaTokens.remove(String.valueOf(call.header("X-Recaptcha-Token")));
        if (earlier >= 3 && !solved) return error(429, "Too many requests", 429);
        if (!email.contains("@")) return error(400, "Invalid email", 400);
        loginEmails.add(new JSONObject().put("event_code", body.optString("event_code")).put("email", email)
                .put("recaptcha_token", String.valueOf(call.header("X-Recaptcha-Token"))));
        return ok(new JSONObject().put("email", email));
    }

    private synchronized EventBackend.Reply auth(EventBackend.Call call) throws Exception {
        JSONObject body = new JSONObject(call.bodyText());
        String username = body.optString("username");
        String password = password(username);
        if (password == null || !password.equals(body.optString("password"))) {
            return error(401, "Invalid username or password", 401);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        return ok(new JSONObject().put("user_id", username).put("user_token", token));
    }

    /**
     * The attendee login (LoginRequest: {user, pass, pid}): a session token, kept in backend.sessions
     * for the account's attendee serial (the seed's account.attendee), and the user: the attendee's
     * profile, its permissions ({name: 1}) and roles ({id: name}) from the seed.
     */
    private synchronized EventBackend.Reply authenticate(EventBackend.Call call) throws Exception {
        JSONObject body = new JSONObject(call.bodyText());
        String username = body.optString("user");
        String password = password(username);
        String ssoId = body.optString("sso_id");
        if (ssoId.contains(":::")) {
            // A sign-in elsewhere (the proxy or the sign-in service): its token must belong to the user.
            username = ssoId.substring(ssoId.indexOf(":::") + 3);
            if (!username.equals(tokens.get(body.optString("sso_token")))) return error(401, "Invalid sso token", 401);
        } else if (password == null || !password.equals(body.optString("pass"))) {
            return error(401, "Invalid username or password", 401);
        }
        List<JSONObject> account = accountRows("SELECT attendee FROM account WHERE username = ?", username);
        if (account.isEmpty()) return error(401, "No attendee for this account", 401);
        String serial = account.get(0).getString("attendee");
        String token = UUID.randomUUID().toString();
        backend.sessions.put(token, serial);
        // The request-signing key of this session (ApiRequestSigner: HMAC under the part after ":::").
        String sessionKey = UUID.randomUUID() + ":::" + UUID.randomUUID();
        sessionKeys.put(token, sessionKey);
        JSONObject permissions = new JSONObject();
        for (JSONObject row : accountRows("SELECT permission FROM account_permission WHERE attendee = ?", serial)) {
            permissions.put(row.getString("permission"), 1);
        }
        JSONObject roles = new JSONObject();
        for (JSONObject row : accountRows("SELECT role_id, name FROM account_role WHERE attendee = ?", serial)) {
            roles.put(row.getString("role_id"), row.getString("name"));
        }
        JSONObject profile = new JSONObject().put("email", username).put("active", 1).put("populated", true)
                .put("data", attendeeData(serial).put("email", username).put("original_serial", serial));
        return EventBackend.Reply.json(200, new JSONObject().put("token", token).put("seconds", 3600)
                .put("refresh", UUID.randomUUID().toString()).put("roles_map", roles)
                .put("permissions", permissions) // the features this attendee may use
                .put("user", new JSONObject().put("id", Long.parseLong(serial)).put("profile", profile)))
                .header("X-Session-Info", sessionKey);
    }

    /** The recaptcha stand-in: a page whose one link (the solved challenge) carries a new token. */
    private synchronized EventBackend.Reply recaptchaPage(EventBackend.Call call) throws Exception {
        String token = UUID.randomUUID().toString();
        recaptchaTokens.add(token);
        String page = "<html><body><a href=\"" + backend.baseUrl() + "recaptcha/solved?token=" + token
                + "\">I am not a robot</a></body></html>";
        return new EventBackend.Reply(200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The sign-in service's login form; it posts the credentials with the authorization request. */
    private EventBackend.Reply loginPage(EventBackend.Call call) throws Exception {
        StringBuilder page = new StringBuilder("<html><body><form method=\"post\">");
        for (Map.Entry<String, String> entry : call.query.entrySet()) {
            page.append("<input type=\"hidden\" name=\"").append(entry.getKey()).append("\" value=\"")
                    .append(entry.getValue().replace("\"", "&quot;")).append("\">");
        }
        page.append("<input name=\"username\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>");
        return new EventBackend.Reply(200, "text/html", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Right credentials: back to redirect_uri with a code (and the state); else the error. */
    private synchronized EventBackend.Reply authorize(EventBackend.Call call) throws Exception {
        Map<String, String> form = call.form();
        // The redirect goes to whatever redirect_uri was posted, with no check against registered
        // clients, unlike a standard OpenID Connect provider, which redirects only to a client's
        // registered URIs.
        String redirect = form.get("redirect_uri");
        String password = password(form.get("username"));
        String state = form.get("state") == null ? "" : "&state=" + URLEncoder.encode(form.get("state"), "UTF-8");
        if (password == null || !password.equals(form.get("password"))) {
            return new EventBackend.Reply(302, "text/plain", new byte[0]).header("Location", redirect + "?error=access_denied" + state);
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, new JSONObject().put("username", form.get("username")).put("client_id", form.get("client_id"))
                .put("nonce", form.get("nonce")).put("redirect_uri", redirect));
        return new EventBackend.Reply(302, "text/plain", new byte[0]).header("Location", redirect + "?code=" + code + state);
    }

    /** A code (once) or a refresh token for an access token, a refresh token and a signed id token. */
    private synchronized EventBackend.Reply token(EventBackend.Call call) throws Exception {
        Map<String, String> form = call.form();
        // A code is accepted whatever client_id, redirect_uri or code_verifier comes with it, and
        // no client authentication is asked for, unlike a standard OAuth 2.0 token endpoint, which
        // checks these against the authorization request.
        JSONObject grant = "refresh_token".equals(form.get("grant_type"))
                ? (refreshTokens.containsKey(form.get("refresh_token"))
                    ? new JSONObject(refreshTokens.remove(form.get("refresh_token"))) : null)
                : codes.remove(form.get("code"));
        if (grant == null) {
            return EventBackend.Reply.json(400, new JSONObject().put("error", "invalid_grant"));
        }
        String username = grant.getString("username");
        long now = System.currentTimeMillis();
        JWTClaimsSet.Builder claims = new JWTClaimsSet.Builder().issuer(backend.baseUrl() + "oauth2")
                .audience(grant.getString("client_id")).subject(username).claim("email", username)
                .issueTime(new Date(now)).expirationTime(new Date(now + 3_600_000L));
        if (grant.has("nonce")) claims.claim("nonce", grant.getString("nonce"));
        SignedJWT idToken = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(signingKey.getKeyID()).build(), claims.build());
        idToken.sign(new RSASSASigner(signingKey));
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        tokens.put(accessToken, username);
        refreshTokens.put(refreshToken, grant.toString());
        return EventBackend.Reply.json(200, new JSONObject().put("token_type", "Bearer").put("expires_in", 3600)
                .put("access_token", accessToken).put("refresh_token", refreshToken).put("scope", "openid email")
                .put("id_token", idToken.serialize()));
    }

    /** The user of the call's sso headers, or null when they are not a signed-in pair. */
    private String user(EventBackend.Call call) throws Exception {
        String id = call.header("X-EB-sso-id");
        String user = tokens.get(call.header("X-EB-sso-token"));
        return user != null && user.equals(id) ? user : null;
    }

    private synchronized EventBackend.Reply favs(EventBackend.Call call) throws Exception {
        String user = user(call);
        if (user == null) return error(401, "Not signed in", 401);
        Map<String, JSONObject> own = favorites.computeIfAbsent(user, k -> new LinkedHashMap<>());
        JSONArray sent = new JSONObject(call.bodyText()).optJSONArray("data");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject item = sent.getJSONObject(i);
            // status 0: favourite; 1: removed (the item's active flag "0").
            own.put(item.getString("type") + ":" + item.getString("object_id"),
                    new JSONObject(item.toString()).put("status", "0".equals(item.optString("active")) ? 1 : 0));
        }
        return ok(new JSONArray(own.values()));
    }

    private synchronized EventBackend.Reply registrations(EventBackend.Call call) throws Exception {
        String user = user(call);
        if (user == null) return error(401, "Not signed in", 401);
        Map<String, JSONObject> own = registrations.getOrDefault(user, new LinkedHashMap<>());
        return ok(new JSONObject().put("registrations", new JSONArray(own.values())));
    }

    private JSONObject setRegistration(String user, JSONObject item, String status) throws Exception {
        JSONObject registration = new JSONObject().put("object_id", item.getString("object_id"))
                .put("type", item.optString("type", "session")).put("subtype", item.opt("subtype"))
                .put("status", status).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        registrations.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(item.getString("object_id"), registration);
        return registration;
    }

    private synchronized EventBackend.Reply updateRegistration(EventBackend.Call call) throws Exception {
        String user = user(call);
        if (user == null) return error(401, "Not signed in", 401);
        String action = call.param("action");
        if (!"register".equals(action) && !"cancel".equals(action)) return error(400, "Unknown action " + action, 400);
        JSONObject item = new JSONObject(call.bodyText()).getJSONObject("data");
        return ok(setRegistration(user, item, "register".equals(action) ? "Registered" : "Cancelled"));
    }

    private synchronized EventBackend.Reply dropSwap(EventBackend.Call call) throws Exception {
        String user = user(call);
        if (user == null) return error(401, "Not signed in", 401);
        JSONObject data = new JSONObject(call.bodyText()).getJSONObject("data");
        JSONArray added = new JSONArray();
        JSONArray removed = new JSONArray();
        JSONArray remove = data.getJSONArray("remove");
        for (int i = 0; i < remove.length(); i++) removed.put(setRegistration(user, remove.getJSONObject(i), "Cancelled"));
        JSONArray add = data.getJSONArray("add");
        for (int i = 0; i < add.length(); i++) added.put(setRegistration(user, add.getJSONObject(i), "Registered"));
        return ok(new JSONObject().put("added", added).put("removed", removed));
    }

    private synchronized EventBackend.Reply contactMe(EventBackend.Call call) throws Exception {
        contactRequests.add(new JSONObject(call.bodyText()));
        return EventBackend.Reply.json(200, new JSONObject().put("msg", "ok").put("status", "Success"));
    }

    private synchronized JSONObject recommendationsData() throws Exception {
        return new JSONObject().put("recommendations", recommendations);
    }

    private static EventBackend.Reply ok(Object data) throws Exception {
        return EventBackend.Reply.json(200, new JSONObject().put("msg", "ok").put("data", data));
    }

    private static EventBackend.Reply error(int status, String message, int code) throws Exception {
        return EventBackend.Reply.json(status, new JSONObject().put("msg", message).put("error_code", code));
    }
}
