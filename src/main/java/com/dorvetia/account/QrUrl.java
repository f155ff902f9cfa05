package com.dorvetia.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dorvetia.updater.UpdateChecker;

import java.util.Locale;

/**
 * Builds the panel QR URL from the stored MAC address and device key, and recognizes
 * browser intents that open such QR links.
 */
public final class QrUrl {
    private QrUrl() {}

    /**
     * Reads the MAC address and device key from the "PREF" preferences. If reading fails, both
     * stay empty and the URL is built without them.
     */
    public static String build(Context context) {
        String mac = "";
        String key = "";
        try {
            SharedPreferences prefs = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
            mac = prefs.getString("mac_address", "");
            key = prefs.getString("device_key", "");
        } catch (Throwable ignored) {}
        return build(mac, key);
    }

    /**
     * Null or blank values are left out rather than sent as empty parameters. Other values are
     * trimmed and percent-encoded, so " AA:BB " becomes "&mac=AA%3ABB".
     */
    public static String build(String mac, String key) {
        String url = UpdateChecker.panelBase() + "qr.php?size=320";
        if (mac != null && mac.trim().length() > 0) {
            url += "&mac=" + Uri.encode(mac.trim());
        }
        if (key != null && key.trim().length() > 0) {
            url += "&key=" + Uri.encode(key.trim());
        }
        return url;
    }

    /**
     * Returns true for VIEW intents with an http(s) QR link: QuickChart hosts, qr.php or /qr? URLs,
     * or dorvetia hosts whose URL contains "qr".
     */
    public static boolean blockBrowser(Intent intent) {
        if (intent == null) return false;
        try {
            if (!Intent.ACTION_VIEW.equals(intent.getAction())) return false;

            Uri data = intent.getData();
            if (data == null) return false;

            String scheme = data.getScheme();
            if (scheme == null || (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))) return false;

            // Lowercasing with Locale.US keeps matching case-insensitive whatever the device
            // locale is.
            String url = data.toString().toLowerCase(Locale.US);
            String host = data.getHost() == null ? "" : data.getHost().toLowerCase(Locale.US);

            if (host.contains("quickchart")) return true;
            if (url.contains("qr.php") || url.contains("/qr?")) return true;
            if (host.contains("dorvetia") && url.contains("qr")) return true;

            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
