/*
 * The one setting of runs and tests that points the app's fixed outside hosts at the local
 * stand-in server: a URLStreamHandlerFactory that rewrites http(s)://HOST/path of those hosts to
 * http://127.0.0.1:PORT/HOST/path, and a ProxySelector that sends OkHttp's plain http requests to
 * those hosts through the same server. Other URLs are left alone. Main code keeps its URLs.
 */
package com.dorvetia.stub;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class HostRewrite extends URLStreamHandler {
    /** The outside hosts the app names. */
    static final Set<String> HOSTS = new HashSet<>(Arrays.asList(
            "panel.dorvetia.example", "cdn.dorvetia.example",
            "api.open-meteo.com", "geocoding-api.open-meteo.com", "nominatim.openstreetmap.org",
            "ipwho.is", "ipinfo.io", "ipapi.co", "speed.cloudflare.com"));

    private static final String PORT = "dorvetia.stub.port";
    private static URL local;
    private final URL original;

    private HostRewrite(URL original) {
        this.original = original;
    }

    /** Starts the stand-in server and installs the rewrite, once per process. */
    public static synchronized int install() throws IOException {
        int port = LocalServer.start();
        if (System.getProperty(PORT) == null) {
            // made before the factory is set, so it keeps the JDK's own http handler
            local = new URL("http://127.0.0.1:" + port + "/");
            final URL https = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> {
                if ("http".equals(protocol)) return new HostRewrite(local);
                if ("https".equals(protocol)) return new HostRewrite(https);
                return null;
            });
            // OkHttp (Glide's loader) opens its own sockets: it reaches the stand-in hosts as a proxy
            final java.net.ProxySelector system = java.net.ProxySelector.getDefault();
            final java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                    new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port));
            java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
                @Override
                public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                    return "http".equals(uri.getScheme()) && HOSTS.contains(uri.getHost())
                            ? java.util.Collections.singletonList(proxy) : system.select(uri);
                }

                @Override
                public void connectFailed(java.net.URI uri, java.net.SocketAddress address, IOException e) {
                }
            });
            System.setProperty(PORT, String.valueOf(port));
        }
        return port;
    }

    /** The stand-in URL for an outside URL, or the URL itself. */
    static URL target(URL u) throws MalformedURLException {
        if (!HOSTS.contains(u.getHost())) return null;
        String file = "/" + u.getHost() + u.getFile();
        return new URL(local, file);
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return openConnection(u, null);
    }

    @Override
    protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
        URL to = target(u);
        if (to == null) {
            to = new URL(original, u.toExternalForm());
        }
        return proxy == null ? to.openConnection() : to.openConnection(proxy);
    }
}
