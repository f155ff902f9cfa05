/*
 * Stand-in of the app's panel server (account.php, qr.php, guide.php, update and notice JSON, the
 * APK), answering from the request and stubs/run/data/panel.json. Its licence answer ALWAYS
 * refuses, as a licence server's stand-in must: nothing in a request, a setting or the data makes
 * it grant.
 */
package com.dorvetia.stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Serves the panel host's paths from one JSON document that is parsed once and shared by every
 * request. handle picks the answer from the path left after the host segment and reads the query
 * through LocalServer.query. An exception thrown here reaches LocalServer.route, which answers
 * 500. The update answer points its download URL back at this host, so the default branch then
 * serves the zip that apk builds.
 */
final class Panel {
    /** The panel's data; tests may change it (for example the offered version). */
    static JSONObject data;

    private Panel() {
    }

    static synchronized JSONObject data() throws Exception {
        // Parsed on first use only; later calls return the same object, so edits made through
        // LocalServer.panel last until the process ends.
        if (data == null) data = new JSONObject(new String(LocalServer.data("panel.json"), StandardCharsets.UTF_8));
        return data;
    }

    static void handle(HttpExchange ex, String path) throws Exception {
        Map<String, String> q = LocalServer.query(ex);
        JSONObject d = data();
        switch (path) {
            case "/account.php":
                // verify_pin=1 turns the same path into a PIN check; any other value, or none,
                // gives the licence answer.
                if ("1".equals(q.get("verify_pin"))) {
                    LocalServer.send(ex, 200, "application/json", verifyPin(d, q).toString());
                } else {
                    LocalServer.send(ex, 200, "application/json", licence(d, q).toString());
                }
                return;
            case "/qr.php":
                LocalServer.send(ex, 200, "image/png", qr(d, q));
                return;
            case "/guide.php":
                LocalServer.send(ex, 200, "text/html; charset=utf-8", guide(d, q));
                return;
            case "/update.json":
                // Copied through its JSON text so that removing apk below leaves the shared data
                // untouched for the next request and for the default branch.
                JSONObject u = new JSONObject(d.getJSONObject("update").toString());
                u.put("url", "https://panel.dorvetia.example/" + u.remove("apk"));
                LocalServer.send(ex, 200, "application/json", u.toString());
                return;
            case "/notes.json":
                JSONObject n = new JSONObject();
                // An empty or missing notice gives {} with no notes array at all.
                if (d.optString("notice").length() > 0) {
                    n.put("notes", new JSONArray().put(new JSONObject().put("content", d.optString("notice"))));
                }
                LocalServer.send(ex, 200, "application/json", n.toString());
                return;
            default:
                // Read from the live data on each request, so a test that renames the APK moves
                // this path too.
                if (path.equals("/" + d.getJSONObject("update").getString("apk"))) {
                    LocalServer.send(ex, 200, "application/vnd.android.package-archive", apk(d));
                } else {
                    LocalServer.send(ex, 404, "text/plain", "not found");
                }
        }
    }

    /** The licence answer: always refused, expired yesterday, adding playlists not allowed. */
    static JSONObject licence(JSONObject d, Map<String, String> q) throws Exception {
        // A missing or empty mac gives only an error object, with no licence key.
        if (q.getOrDefault("mac", "").isEmpty()) {
            return new JSONObject().put("error", "mac missing");
        }
        // expire_date is yesterday by the system clock, in ISO form, so it lies in the past
        // whenever the request comes.
        JSONObject lic = new JSONObject()
                .put("status", "expired")
                .put("is_trial", 0)
                .put("expire_date", LocalDate.now().minusDays(1).toString())
                .put("days_left", 0)
                .put("blocked", 0)
                .put("add_playlist", 0);
        return new JSONObject().put("licence", lic).put("support_url", d.getString("support_url"));
    }

    static JSONObject verifyPin(JSONObject d, Map<String, String> q) throws Exception {
        boolean valid = false;
        JSONArray lists = d.getJSONArray("playlists");
        // The loop does not stop at a match: if names repeat, the last playlist with that name
        // decides; an unknown name, or a request without pin, leaves valid false.
        for (int i = 0; i < lists.length(); i++) {
            JSONObject p = lists.getJSONObject(i);
            if (p.getString("name").equals(q.get("playlist"))) {
                valid = p.getString("pin").equals(q.get("pin"));
            }
        }
        return new JSONObject().put("valid", valid);
    }

    /** A QR code of the activation link for the asked mac and key, size x size pixels. */
    static byte[] qr(JSONObject d, Map<String, String> q) throws Exception {
        // Clamped to 64..1024, and 320 when absent: size=2000 gives 1024 and size=10 gives 64; a
        // size that is not a number throws, which route answers with 500.
        int size = Math.max(64, Math.min(1024, Integer.parseInt(q.getOrDefault("size", "320"))));
        String link = d.getString("activation")
                + "?mac=" + URLEncoder.encode(q.getOrDefault("mac", ""), StandardCharsets.UTF_8)
                + "&key=" + URLEncoder.encode(q.getOrDefault("key", ""), StandardCharsets.UTF_8);
        try {
            BitMatrix m = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, size, size);
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < size; y++) {
                // The matrix is asked at the image's own size, so each cell maps to one pixel,
                // black where set and white elsewhere.
                for (int x = 0; x < size; x++) image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    /** The guide page of one country: title, a chips bar with the asked country active, rows. */
    static String guide(JSONObject d, Map<String, String> q) throws Exception {
        JSONObject g = d.getJSONObject("guide");
        JSONObject countries = g.getJSONObject("countries");
        // Without a country parameter the page is for hr; a code missing from countries is titled
        // by its upper-cased code, so de gives DE.
        String country = q.getOrDefault("country", "hr");
        String name = countries.optString(country, country.toUpperCase());
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html lang=\"")
                .append(q.getOrDefault("lang", "en")).append("\"><head><meta charset=\"utf-8\"><title>TV guide · ")
                .append(name).append("</title></head><body><nav class=\"chips\">");
        for (Iterator<String> it = countries.keys(); it.hasNext(); ) {
            String c = it.next();
            html.append("<a class=\"chip").append(c.equals(country) ? " active" : "").append("\">")
                    .append(countries.getString(c)).append("</a>");
        }
        html.append("</nav>");
        JSONArray rows = g.getJSONArray("programmes");
        // Every country lists the same programmes; only the country name appended to each channel
        // differs.
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            html.append("<div class=\"row\"><span class=\"time\">").append(r.getString("time"))
                    .append("</span><span class=\"chan\">").append(r.getString("channel")).append(' ').append(name)
                    .append("</span><h3>").append(r.getString("title")).append("</h3><p>")
                    .append(r.getString("text")).append("</p></div>");
        }
        return html.append("</body></html>").toString();
    }

    /** A small zip standing in for the offered APK. */
    static byte[] apk(JSONObject d) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // One entry holding the update object's JSON, so the zip can be read back to see which
            // version it stands for.
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(d.getJSONObject("update").toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
