/*
 * Routes are tried in the order they were added, and the first whose method, segment count and
 * literal segments all match wins, so a literal path added after a "{name}" pattern of the same
 * shape is never reached. A handler's exception becomes a 500 JSON reply, and a call that no route
 * matches gets a 404.
 */
package backend;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the event backend (the web service behind ApiEndpoint and the Retrofit services),
 * which can't be had here: a small HTTPS server on loopback (the app's HttpsUpgradeInterceptor
 * turns every call into https). It listens on the port of the string setting API_url_prefix_secure
 * and answers from what it stores and what it is sent. Each area registers its endpoints in its own
 * class backend.*Endpoints (DatabaseEndpoints, LoginAndProxyEndpoints, ...), all listed in start.
 */
public final class EventBackend {

    /** One request as the handlers see it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> pathParams;
        public final byte[] body;
        private final HttpExchange exchange;

        Call(HttpExchange exchange, String path, Map<String, String> pathParams, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
            this.pathParams = pathParams;
            this.body = body;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String param(String name) {
            return pathParams.get(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as application/x-www-form-urlencoded fields. */
        public Map<String, String> form() {
            return parseForm(bodyText());
        }
    }

    /** What a handler answers. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object json) {
            return new Reply(status, "application/json", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** An area's endpoints: each backend.*Endpoints class implements this. */
    public interface Endpoints {
        void register(EventBackend backend);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segments.length) return null;
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) params.put(s.substring(1, s.length() - 1), path[i]);
                else if (!s.equals(path[i])) return null;
            }
            return params;
        }
    }

    private static EventBackend shared;

    /**
     * Signed-in attendees: access token to attendee serial. The login endpoint puts a session
     * here; endpoints that act for the signed-in attendee read it (header X-EB-Attendee-Auth).
     */
    public final Map<String, String> sessions = new java.util.concurrent.ConcurrentHashMap<>();

    /** The attendee serial of the call's "X-EB-Attendee-Auth: Bearer <token>", or null. */
    public String attendeeOf(Call call) {
        String auth = call.header("X-EB-Attendee-Auth");
        return auth != null && auth.startsWith("Bearer ") ? sessions.get(auth.substring(7)) : null;
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<Class<?>, Object> parts = new LinkedHashMap<>();
    private final File folder;
    private HttpsServer server;
    private String baseUrl;

    private EventBackend(File folder) {
        this.folder = folder;
    }

    /**
     * Starts the backend of this JVM (once) on the loopback port that the app's base URL setting
     * (string API_url_prefix_secure) names, and returns it.
     */
    public static synchronized EventBackend start(Context context) throws Exception {
        // a backend whose port a later sandbox took over is gone: start afresh
        if (shared != null && System.getProperties().get("event-backend.server") != shared.server) shared = null;
        if (shared != null) return shared;
        int id = context.getResources().getIdentifier("API_url_prefix_secure", "string", context.getPackageName());
        URI uri = URI.create(context.getString(id));
        EventBackend backend = new EventBackend(Files.createTempDirectory("event-backend").toFile());
        backend.listen(uri.getPort());
        backend.baseUrl = "https://" + uri.getHost() + ":" + uri.getPort() + "/";
        for (Endpoints endpoints : new Endpoints[] {new DatabaseEndpoints(), new LoginAndProxyEndpoints(), new MessagingEndpoints(),
                new ClusterEndpoints(), new FavoritesAndMeetingsEndpoints(), new DiscoverAndActivitiesEndpoints(), new SurveyEndpoints(),
                new SponsorshipAndGameEndpoints(), new ImageEndpoints()}) {
            backend.parts.put(endpoints.getClass(), endpoints);
            endpoints.register(backend);
        }
        shared = backend;
        return backend;
    }

    /** Stops the backend of this JVM, so that another process may take the port. */
    public static synchronized void stop() {
        if (shared != null) {
            shared.server.stop(0);
            shared = null;
        }
    }

    public static synchronized EventBackend get() {
        return shared;
    }

    /** An area's registered endpoints object, for tests that look at what it stored. */
    public <T> T part(Class<T> type) {
        return type.cast(parts.get(type));
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** A folder of this backend's own files (databases it builds). */
    public File folder() {
        return folder;
    }

    /**
     * Adds a route. The pattern is a path such as "/v1/attendee-list/get-updates" whose
     * "{name}" segments match any one segment (Call.param(name)); a trailing slash is ignored.
     */
    public synchronized void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** One certificate per JVM, so clients built for an earlier start still trust later ones. */
    private static SSLContext ssl;

    private void listen(int port) throws Exception {
        if (ssl == null) ssl = sslContext();
        // A backend of an earlier Robolectric sandbox (another class loader) of this JVM gives the port up.
        Object earlier = System.getProperties().get("event-backend.server");
        if (earlier instanceof HttpsServer) ((HttpsServer) earlier).stop(0);
        // Another test process may hold the port for a while: wait for it.
        long deadline = System.currentTimeMillis() + 180_000;
        while (true) {
            try {
                server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) throw e;
                Thread.sleep(250);
            }
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        System.getProperties().put("event-backend.server", server);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "event-backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String path = exchange.getRequestURI().getPath();
            String[] segments = split(path);
            reply = null;
            List<Route> candidates;
            synchronized (this) {
                candidates = new ArrayList<>(routes);
            }
            for (Route route : candidates) {
                Map<String, String> params = route.match(exchange.getRequestMethod(), segments);
                if (params != null) {
                    reply = route.handler.handle(new Call(exchange, path, params, body));
                    break;
                }
            }
            if (reply == null) reply = Reply.json(404, "{\"msg\":\"Not found\",\"error_code\":404}");
        } catch (Exception e) {
            reply = Reply.json(500, "{\"msg\":" + org.json.JSONObject.quote(String.valueOf(e)) + ",\"error_code\":500}");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /**
     * A self-signed certificate for 127.0.0.1 and localhost (made with the JDK's keytool), which
     * this JVM is then told to trust, so that the app's clients accept the loopback server. Its
     * files stay in the first backend's folder.
     */
    private SSLContext sslContext() throws Exception {
        char[] pass = "backend".toCharArray();
        File keys = new File(folder, "backend.p12");
        Process keytool = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "backend", "-keypass", "backend")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, pass);
        }
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, pass);
        trustStore.setCertificateEntry("backend", keyStore.getCertificate("backend"));
        File trust = new File(folder, "trust.p12");
        try (OutputStream out = new FileOutputStream(trust)) {
            trustStore.store(out, pass);
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "backend");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLContext.setDefault(context);
        return context;
    }

    static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }
}
