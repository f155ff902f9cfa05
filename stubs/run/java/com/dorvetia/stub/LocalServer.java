/*
 * Stand-in for the outside servers the app calls (panel, weather, geocoding, IP location, speed
 * test, stream host): one JDK HTTP server on loopback. HostRewrite sends each of those hosts here,
 * the host name becoming the first path segment. Every answer is computed from the request and
 * the small data files under stubs/run/data.
 */
package com.dorvetia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class LocalServer {
    private static HttpServer server;
    /** Hosts that answer as if they were down (tests switch them). */
    static final Set<String> DOWN = new HashSet<>();
    /** Hosts whose next request is answered only after a wait, in milliseconds (tests set them). */
    static final Map<String, Long> SLOW = new HashMap<>();

    private LocalServer() {
    }

    /** Starts the server once for this process and returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", LocalServer::route);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return server.getAddress().getPort();
    }

    /** The panel stand-in's data, which tests may change (never its licence answer). */
    public static org.json.JSONObject panel() throws Exception {
        return Panel.data();
    }

    /** Makes a stand-in host refuse every request, or answer again. */
    public static synchronized void setDown(String host, boolean down) {
        if (down) DOWN.add(host); else DOWN.remove(host);
    }

    /** Makes the next request to a stand-in host wait before it is answered. */
    public static synchronized void slowNext(String host, long millis) {
        SLOW.put(host, millis);
    }

    /** One endpoint of a stand-in host. */
    interface Endpoint {
        void handle(HttpExchange ex) throws Exception;
    }

    private static void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String rest = slash < 0 ? "/" : path.substring(slash);
        // asked as a proxy (OkHttp): the request line holds the whole URL
        if (ex.getRequestURI().getHost() != null) {
            host = ex.getRequestURI().getHost();
            rest = path;
        }
        try {
            Long wait;
            synchronized (LocalServer.class) {
                wait = SLOW.remove(host);
            }
            if (wait != null) Thread.sleep(wait);
            if (DOWN.contains(host)) {
                send(ex, 503, "text/plain", "down");
                return;
            }
            Endpoint handler = Routes.find(host, rest);
            if (handler == null) {
                send(ex, 404, "text/plain", "no stand-in for " + host + rest);
            } else {
                handler.handle(ex);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return out;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A data file of stubs/run/data. */
    static byte[] data(String name) throws IOException {
        try (InputStream in = LocalServer.class.getResourceAsStream("/stubdata/" + name)) {
            if (in == null) throw new IOException("no stand-in data " + name);
            return in.readAllBytes();
        }
    }
}
