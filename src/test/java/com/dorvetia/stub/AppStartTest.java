/*
 * Boots the application with HostRewrite.install and checks the identity values it leaves in the
 * "PREF" preferences. It then opens the launcher activity and looks for the Account text and an
 * "installed" log line under the DorveTiaLiveBadge tag.
 */
package com.dorvetia.stub;

import android.app.Activity;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.dorvetia.pro.App;
import com.dorvetia.pro.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void bootsThroughTheHostApplicationIntoTheLauncher() throws Exception {
        HostRewrite.install();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("PREF", 0);
        // The MAC address must be six uppercase hex pairs joined by colons, and the device key
        // exactly six characters long.
        assertTrue(prefs.getString("mac_address", "").matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertEquals(6, prefs.getString("device_key", "").length());
        // LiveUi.install seeded its defaults
        assertTrue(prefs.getBoolean("live_anim", false));

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Start.run(500);
        assertTrue(Start.texts(home.getWindow().getDecorView()).contains("Account"));
        assertTrue(ShadowLog.getLogsForTag("DorveTiaLiveBadge").stream()
                .anyMatch(l -> l.msg.equals("installed")));
    }
}
