/*
 * Runs the settings screen in a television landscape configuration. It checks the speed-test tile
 * at the end of the settings grid, the refused add-playlist row and the SpeedTestActivity the tile
 * opens. The playlist URL points at the loopback address and the port in the dorvetia.stub.port
 * system property, so the playlist-server check gets an answer. Marking the speed host down
 * afterwards lets the test see the no-connection result.
 */
package com.dorvetia.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.player.SpeedTestActivity;
import com.dorvetia.stub.Behind;
import com.dorvetia.stub.LocalServer;
import com.dorvetia.stub.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pro.dorvetia.player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SettingsModulesTest {
    /**
     * Runs even when an assertion fails, so the speed host is never left marked down after this
     * test.
     */
    @After
    public void speedUp() {
        LocalServer.setDown("speed.cloudflare.com", false);
    }

    @Test
    public void theSpeedTileMeasuresAndTheAddRowIsRefused() throws Exception {
        Activity settings = SettingsScreenTest.open();
        settings.getSharedPreferences("PREF", 0).edit().putString("playlist_url",
                "http://" + java.net.InetAddress.getLoopbackAddress().getHostAddress() + ":" + System.getProperty("dorvetia.stub.port") + "/cdn.dorvetia.example/lists/family.m3u").commit();
        Start.run(1500);
        RecyclerView grid = settings.findViewById(R.id.recycler_setting);
        // On this layout the speed tile is the grid's last item, at the item count minus one.
        int tile = grid.getAdapter().getItemCount() - 1;
        assertEquals("Speed test", ((TextView) SettingsScreenTest.row(settings, tile).findViewById(R.id.txt_setting)).getText());
        assertNotNull(((ImageView) SettingsScreenTest.row(settings, tile).findViewById(R.id.image_setting)).getDrawable());

        // the add row shows the add-disabled notice
        SettingsScreenTest.row(settings, 2).performClick();
        Start.run(300);
        assertTrue(Behind.dialogTexts().contains("Adding playlists is disabled"));

        SettingsScreenTest.row(settings, tile).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(SpeedTestActivity.class.getName(), open.getComponent().getClassName());
        Activity speed = Robolectric.buildActivity(SpeedTestActivity.class, open).setup().get();
        Start.run(3000);
        String texts = Start.texts(speed.getWindow().getDecorView());
        // The pattern wants speed figures with a comma before one decimal digit, a latency in
        // whole ms, and a playlist-server latency or "not reachable", followed by the rating line.
        // (?s) lets .* cross newlines.
        assertTrue(texts, texts.matches("(?s).*\\d+,\\d Mbps\n.*Download: \\d+,\\d Mbps\nLatency: \\d+ ms\nPlaylist server: (\\d+ ms|not reachable)\n\n"
                + "Excellent connection, enough for 4K\\..*"));

        // With the speed host down, DPAD_CENTER sent straight to onKeyDown repeats the
        // measurement, which must then end in the no-connection message.
        LocalServer.setDown("speed.cloudflare.com", true);
        View decor = speed.getWindow().getDecorView();
        speed.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Start.run(2000);
        texts = Start.texts(decor);
        assertTrue(texts, texts.contains("No connection\nNo internet connection."));
    }
}
