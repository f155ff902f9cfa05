/*
 * Stand-in servers' endpoints, by host and path (see LocalServer).
 */
package com.dorvetia.stub;

final class Routes {
    private Routes() {
    }

    /**
     * An unknown host gives null, which LocalServer.route answers with 404; the six weather,
     * geocoding and IP-location hosts share Weather.handle, which also receives the host.
     */
    static LocalServer.Endpoint find(String host, String path) {
        switch (host) {
            case "panel.dorvetia.example":
                return ex -> Panel.handle(ex, path);
            case "cdn.dorvetia.example":
                return ex -> Streams.handle(ex, path);
            case "speed.cloudflare.com":
                return ex -> Speed.handle(ex, path);
            case "api.open-meteo.com":
            case "geocoding-api.open-meteo.com":
            case "nominatim.openstreetmap.org":
            case "ipwho.is":
            case "ipinfo.io":
            case "ipapi.co":
                return ex -> Weather.handle(ex, host, path);
            default:
                return null;
        }
    }
}
