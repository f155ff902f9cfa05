/*
 * Launches the home activity and expects the refusing licence panel to cover it. The stored status
 * becomes expired, and the last child of the decor view carries the trial-ended text, the support
 * link and a QR bitmap. BACK does not finish the activity, "Activate device" starts a VIEW intent
 * for the link, and "Exit" finishes the activity.
 */
package com.dorvetia.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvetia.pro.activities.HomeActivity;
import com.dorvetia.stub.HostRewrite;
import com.dorvetia.stub.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenceJobTest {
    /**
     * Depth-first search for the first view of the given type whose text equals text, or for any
     * view of that type when text is null. A non-null text needs the type to be a TextView or a
     * subclass, or the cast fails.
     */
    private static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type, text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void theRefusingPanelCoversTheLauncherWithTheExpiryNotice() throws Exception {
        HostRewrite.install();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Start.run(3000);
        assertEquals("expired", home.getSharedPreferences("dorvetia_licence", 0).getString("status", ""));
        View decor = home.getWindow().getDecorView();
        String texts = Start.texts(decor);
        assertTrue(texts, texts.contains("Your free trial has ended"));
        assertTrue(texts.contains("Trial ended on: "));
        assertTrue(texts.contains("https://activate.dorvetia.example/"));
        // the QR image is the bitmap from qr.php
        boolean qrShown = false;
        // The overlay is taken to be the decor view's last child.
        ViewGroup block = (ViewGroup) ((ViewGroup) decor).getChildAt(((ViewGroup) decor).getChildCount() - 1);
        for (View v : Start.all(block)) {
            if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
                // Every bitmap image overwrites qrShown, so the last one found must be at least 64
                // pixels wide.
                qrShown = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() >= 64;
            }
        }
        assertTrue(qrShown);

        // BACK does not get past it
        block.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        // Activate opens the link, Exit closes the app
        find(decor, TextView.class, "Activate device").performClick();
        // Robolectric records the started intent here; if no activity was started this is null and
        // the next line fails.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://activate.dorvetia.example/", open.getDataString());
        find(decor, TextView.class, "Exit").performClick();
        assertTrue(home.isFinishing());
    }
}
