/*
 * Opens Media3PlayerActivity straight from an intent carrying a url and a channel name for a
 * stream that cannot play. The screen shows the buffering text and then an error panel with Retry
 * and Close buttons. Retry hides the error, and Close finishes the activity.
 */
package com.dorvetia.player;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorvetia.stub.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Media3PlayerScreenTest {
    @Test
    public void anOffAirChannelShowsTheErrorThenRetryAndClose() throws Exception {
        com.dorvetia.stub.HostRewrite.install();
        Intent media3 = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Media3PlayerActivity.class)
                .putExtra("url", "http://cdn.dorvetia.example/live/offair.wav").putExtra("channel", "Sport Off Air");
        Activity player = Robolectric.buildActivity(Media3PlayerActivity.class, media3).setup().get();
        assertTrue(Start.texts(player.getWindow().getDecorView()).contains("Buffering..."));
        // The wait of 5000 gives the playback time to fail before the error texts are read.
        Start.run(5000);
        String texts = Start.texts(player.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Playback error\nRetry\nClose\n"));
        // The buttons are found by their text, so a change of wording makes get throw
        // NoSuchElementException.
        View retry = Start.all(player.getWindow().getDecorView()).stream()
                .filter(v -> v instanceof android.widget.Button && ((android.widget.Button) v).getText().toString().equals("Retry"))
                .findFirst().get();
        retry.performClick();
        assertFalse(Start.texts(player.getWindow().getDecorView()).contains("Playback error"));
        // Close is looked up only after another 5000 wait following the retry.
        Start.run(5000);
        Start.all(player.getWindow().getDecorView()).stream()
                .filter(v -> v instanceof android.widget.Button && ((android.widget.Button) v).getText().toString().equals("Close"))
                .findFirst().get().performClick();
        assertTrue(player.isFinishing());
    }
}
