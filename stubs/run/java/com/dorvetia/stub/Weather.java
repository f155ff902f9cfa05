/*
 * Stand-ins of the weather services the app calls: the open-meteo forecast (the current weather of
 * the data city nearest to the asked point) and geocoding search (cities whose name, in the asked
 * language where the data has it, starts with the query), the Nominatim search, and the three
 * IP-location services, each in its own answer form. Data: stubs/run/data/weather.json.
 */
package com.dorvetia.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * Serves every weather host from the data file, which is parsed again on each request, and picks
 * the reply shape by host name; any host not named below gets the ipapi.co shape.
 */
final class Weather {
    private Weather() {
    }

    static JSONObject data() throws Exception {
        return new JSONObject(new String(LocalServer.data("weather.json"), StandardCharsets.UTF_8));
    }

    static JSONObject city(JSONObject d, String name) throws Exception {
        JSONArray cities = d.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getJSONObject(i).getString("name").equals(name)) return cities.getJSONObject(i);
        }
        throw new IllegalStateException("no city " + name);
    }

    static String localName(JSONObject c, String lang) throws Exception {
        return c.getJSONObject("names").optString(lang, c.getString("name"));
    }

    /** Cities whose name in any language starts with the query. */
    static JSONArray search(JSONObject d, String query, String lang) throws Exception {
        JSONArray out = new JSONArray();
        String q = query.trim().toLowerCase(Locale.ROOT);
        JSONArray cities = d.getJSONArray("cities");
        for (int i = 0; i < cities.length() && q.length() > 0; i++) {
            JSONObject c = cities.getJSONObject(i);
            boolean match = c.getString("name").toLowerCase(Locale.ROOT).startsWith(q);
            for (java.util.Iterator<String> l = c.getJSONObject("names").keys(); l.hasNext(); ) {
                match |= c.getJSONObject("names").getString(l.next()).toLowerCase(Locale.ROOT).startsWith(q);
            }
            if (match) out.put(c.put("local", localName(c, lang)));
        }
        return out;
    }

    static void handle(HttpExchange ex, String host, String path) throws Exception {
        Map<String, String> q = LocalServer.query(ex);
        JSONObject d = data();
        JSONObject ip = city(d, d.getString("ip"));
        String body;
        switch (host) {
            // Unlike the real forecast, this ignores which variables were requested and returns
            // the stored weather of the nearest data city, measured as flat distance in degrees,
            // always stamped with one fixed time.
            case "api.open-meteo.com": {
                double lat = Double.parseDouble(q.get("latitude"));
                double lon = Double.parseDouble(q.get("longitude"));
                JSONObject best = null;
                double bestDistance = Double.MAX_VALUE;
                JSONArray cities = d.getJSONArray("cities");
                for (int i = 0; i < cities.length(); i++) {
                    JSONObject c = cities.getJSONObject(i);
                    double dist = Math.hypot(c.getDouble("latitude") - lat, c.getDouble("longitude") - lon);
                    if (dist < bestDistance) {
                        bestDistance = dist;
                        best = c;
                    }
                }
                body = new JSONObject().put("latitude", lat).put("longitude", lon)
                        .put("current", new JSONObject().put("time", "2026-12-16T12:00").put("interval", 900)
                                .put("temperature_2m", best.getDouble("temperature")).put("weather_code", best.getInt("code")))
                        .toString();
                break;
            }
            case "geocoding-api.open-meteo.com": {
                JSONArray results = new JSONArray();
                JSONArray found = search(d, q.getOrDefault("name", ""), q.getOrDefault("language", "en"));
                for (int i = 0; i < found.length(); i++) {
                    JSONObject c = found.getJSONObject(i);
                    results.put(new JSONObject().put("name", c.getString("local")).put("latitude", c.getDouble("latitude"))
                            .put("longitude", c.getDouble("longitude")).put("population", c.getInt("population")));
                }
                JSONObject out = new JSONObject().put("generationtime_ms", 0.5);
                if (results.length() > 0) out.put("results", results);
                body = out.toString();
                break;
            }
            case "nominatim.openstreetmap.org": {
                JSONArray results = new JSONArray();
                JSONArray found = search(d, q.getOrDefault("q", ""), q.getOrDefault("accept-language", "en"));
                for (int i = 0; i < found.length(); i++) {
                    JSONObject c = found.getJSONObject(i);
                    results.put(new JSONObject().put("name", c.getString("local"))
                            .put("lat", String.valueOf(c.getDouble("latitude"))).put("lon", String.valueOf(c.getDouble("longitude"))));
                }
                body = results.toString();
                break;
            }
            // The real IP services locate the caller's address; here every one of them answers
            // with the single city the data names under ip.
            case "ipwho.is":
                body = new JSONObject().put("success", true).put("city", ip.getString("name"))
                        .put("latitude", ip.getDouble("latitude")).put("longitude", ip.getDouble("longitude")).toString();
                break;
            case "ipinfo.io":
                body = new JSONObject().put("city", ip.getString("name"))
                        .put("loc", ip.getDouble("latitude") + "," + ip.getDouble("longitude")).toString();
                break;
            default: // ipapi.co
                body = new JSONObject().put("city", ip.getString("name")).put("latitude", ip.getDouble("latitude"))
                        .put("longitude", ip.getDouble("longitude")).toString();
        }
        LocalServer.send(ex, 200, "application/json", body);
    }
}
