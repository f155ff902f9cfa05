/*
 * Stand-in servers' endpoints, by host and path (see LocalServer).
 */
package com.dorvetia.stub;

final class Routes {
    private Routes() {
    }

    static LocalServer.Endpoint find(String host, String path) {
        switch (host) {
            case "panel.dorvetia.example":
                return ex -> Panel.handle(ex, path);
            case "cdn.dorvetia.example":
                return ex -> Streams.handle(ex, path);
            case "speed.cloudflare.com":
                return ex -> Speed.handle(ex, path);
            default:
                return null;
        }
    }
}
