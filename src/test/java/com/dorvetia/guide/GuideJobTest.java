/*
 * Drives the TV guide dialog opened from the launcher's account row. It opens on the first
 * country, DPAD right and left move between countries and wrap around, and MENU reloads the page.
 * With the panel host made unreachable through LocalServer, a page loaded before comes from a
 * cache and an unloaded one shows the offline text. A slow reply for a country already left must
 * not overwrite the newer page. The After method brings the host back up, so one test's outage
 * does not carry into the next.
 */
package com.dorvetia.guide;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dorvetia.common.L10n;
import com.dorvetia.stub.Behind;
import com.dorvetia.stub.LocalServer;
import com.dorvetia.stub.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideJobTest {
    @After
    public void panelUp() {
        LocalServer.setDown("panel.dorvetia.example", false);
    }

    /**
     * Reads the HTML last passed to the dialog's first WebView through loadDataWithBaseURL; get
     * throws if the dialog holds no WebView.
     */
    private static String page(Dialog d) {
        WebView web = (WebView) Start.all(d.getWindow().getDecorView()).stream()
                .filter(v -> v instanceof WebView).findFirst().get();
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Each key is followed by Start.run(1000), so the checks after a key see the page that key
     * asked for.
     */
    private static void key(Dialog d, int code) throws Exception {
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        Start.run(1000);
    }

    @Test
    public void accountRowOpensTheGuidePerCountryCachedAndOffline() throws Exception {
        Activity home = Behind.launcher();
        home.findViewById(pro.dorvetia.player.R.id.ly_account).performClick();
        Start.run(1500);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        String texts = Behind.dialogTexts();
        assertTrue(texts, texts.contains("TV Guide") && texts.contains("Hrvatska · "));
        assertTrue(page(guide).contains("<a class=\"chip active\">Hrvatska</a>"));
        assertTrue(page(guide).contains("<style>:root{--bg:#0f0d0b"));

        key(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(Behind.dialogTexts().contains("Srbija · "));
        // From Srbija the first left returns to Hrvatska, the first country, so the second left is
        // the one that wraps.
        key(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        key(guide, KeyEvent.KEYCODE_DPAD_LEFT); // wraps to the last country
        assertTrue(page(guide).contains("<title>TV guide · Suomi</title>"));

        // panel down: a page seen once comes from the cache, an unseen one is the offline page
        LocalServer.setDown("panel.dorvetia.example", true);
        key(guide, KeyEvent.KEYCODE_MENU);
        assertTrue(page(guide).contains("Suomi"));
        // The country left of Suomi was never loaded, so it has no cached copy and gets the
        // offline page.
        key(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(page(guide).contains(L10n.get(home, L10n.GUIDE_OFFLINE)));
        key(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(true, page(guide).contains("<title>TV guide · Suomi</title>"));

        // a slower page of the country left behind does not replace the one chosen after it
        LocalServer.setDown("panel.dorvetia.example", false);
        // Only the next request is slowed, by 1500 ms. The first right wraps from Suomi to
        // Hrvatska and gets that slow request, and the second right asks for Srbija. The late
        // Hrvatska reply therefore arrives after Srbija was chosen and must be dropped.
        LocalServer.slowNext("panel.dorvetia.example", 1500);
        key(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        Start.run(1000);
        assertTrue(page(guide).contains("<title>TV guide · Srbija</title>"));
    }
}
