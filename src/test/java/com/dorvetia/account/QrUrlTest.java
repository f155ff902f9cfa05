/*
 * Checks the two static parts of QrUrl. build appends the mac and key as URL-encoded query values
 * to a fixed base address and leaves out blank ones. blockBrowser flags only view intents whose
 * http or https address looks like a QR page.
 */
package com.dorvetia.account;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QrUrlTest {
    /**
     * Wraps an action and an address in an Intent, so each case below fits on one line.
     */
    private static boolean blocks(String action, String url) {
        return QrUrl.blockBrowser(new Intent(action, Uri.parse(url)));
    }

    @Test
    public void buildEncodesAndLeavesOutBlankValues() {
        String base = "https://panel.dorvetia.example/qr.php?size=320";
        // The mac is trimmed before encoding, so " AA:BB " becomes AA%3ABB, and the space inside
        // "k 1" becomes %20 rather than +.
        assertEquals(base + "&mac=AA%3ABB&key=k%201", QrUrl.build(" AA:BB ", "k 1"));
        // A mac made only of spaces is left out entirely, and null values are left out too,
        // leaving the base alone.
        assertEquals(base + "&key=7", QrUrl.build("  ", "7"));
        assertEquals(base, QrUrl.build(null, null));
        // The Context form reads mac_address and device_key from the PREF preferences and encodes
        // them the same way.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF", 0).edit()
                .putString("mac_address", "02:00:00:00:00:01").putString("device_key", "123456").commit();
        assertEquals(base + "&mac=02%3A00%3A00%3A00%3A00%3A01&key=123456",
                QrUrl.build(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void blockBrowserOnlyForQrLinks() {
        assertTrue(blocks(Intent.ACTION_VIEW, "https://quickchart.io/chart?x=1"));
        // Matching ignores case (QR.php counts), a path of qr or one containing qr (myqrcode)
        // counts, and the first case shows the host alone can be enough.
        assertTrue(blocks(Intent.ACTION_VIEW, "http://example.org/QR.php?a=1"));
        assertTrue(blocks(Intent.ACTION_VIEW, "https://example.org/qr?a=1"));
        assertTrue(blocks(Intent.ACTION_VIEW, "https://www.dorvetia.example/myqrcode"));
        assertFalse(blocks(Intent.ACTION_VIEW, "https://www.dorvetia.example/help"));
        // Only http and https addresses count, and only with ACTION_VIEW; an intent without data
        // or a null intent is not blocked.
        assertFalse(blocks(Intent.ACTION_VIEW, "ftp://example.org/qr.php"));
        assertFalse(blocks(Intent.ACTION_SEND, "https://example.org/qr.php"));
        assertFalse(QrUrl.blockBrowser(new Intent(Intent.ACTION_VIEW)));
        assertFalse(QrUrl.blockBrowser(null));
    }
}
