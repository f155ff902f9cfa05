/*
 * Checks that with the Media3 engine chosen, a click on a live channel hands the standard player
 * over to Media3PlayerActivity with the url, channel name and current programme, while another
 * engine index keeps the standard player. It also checks that only one Media3 screen opens at a
 * time, and that the phone player shows again when it does not hand over. Closing Media3 with BACK
 * finishes only that screen and frees the shared player, and the live screen keeps its channel
 * list after that BACK. PlayerEngine reads the engine last stored by onExternalPlayerPicked, so
 * the order of those calls decides which player each click gets.
 */
package com.dorvetia.player;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.dorvetia.pro.activities.LiveChannelActivity;
import com.dorvetia.pro.activities.LiveChannelMobileActivity;
import com.dorvetia.stub.Start;
import com.dorvetia.ui.LiveScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pro.dorvetia.player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Media3TakeoverTest {
    /** Picks a category on the TV live screen and clicks a channel: the standard player opens. */
    private static LiveChannelActivity channel(Activity live, int category, int position) throws Exception {
        // The category is picked before the row is clicked. The click only records the player
        // intent, which this helper then builds into the activity.
        LiveScreenTest.pick(live, category);
        LiveScreenTest.row(live, R.id.recycler_channel, position).performClick();
        Intent open = shadowOf(live).getNextStartedActivity();
        LiveChannelActivity player = Robolectric.buildActivity(LiveChannelActivity.class, open).setup().get();
        Start.run(1500);
        return player;
    }

    @Test
    public void onlyTheMedia3EngineTakesOverALiveChannel() throws Exception {
        Activity live = LiveScreenTest.open(R.id.btn_live);
        // Before any pick the engine reads MEDIA3 and appIndex reads 0.
        assertEquals(PlayerEngine.MEDIA3, PlayerEngine.get(live));
        assertEquals(0, PlayerEngine.appIndex(live));

        // the standard engine keeps the standard player
        PlayerEngine.onExternalPlayerPicked(live, 1);
        // With index 1 picked, the standard screen starts nothing and stays open, and appIndex now
        // reports 1.
        LiveChannelActivity kept = channel(live, 0, 1);
        assertNull(shadowOf(kept).getNextStartedActivity());
        assertFalse(kept.isFinishing());
        assertEquals(1, PlayerEngine.appIndex(live));

        // Picking MEDIA3_INDEX switches back, so the next channel click is handed on to
        // Media3PlayerActivity.
        PlayerEngine.onExternalPlayerPicked(live, PlayerEngine.MEDIA3_INDEX);
        LiveChannelActivity standard = channel(live, 0, 0);
        Intent media3 = shadowOf(standard).getNextStartedActivity();
        assertEquals(Media3PlayerActivity.class.getName(), media3.getComponent().getClassName());
        assertEquals("http://cdn.dorvetia.example/live/news1.wav", media3.getStringExtra("url"));
        assertEquals("News 1", media3.getStringExtra("channel"));
        // epg_now carries the title of the programme on air for the channel.
        assertEquals("Evening news", media3.getStringExtra("epg_now"));
        // a second Media3 screen does not open while one is open
        new PlayerHook.Launch(standard, media3.getStringExtra("url"), "News 1").run();
        assertNull(shadowOf(standard).getNextStartedActivity());
        // nor from the phone player, which is hidden while its stream is looked for: it shows again
        Activity phone = Robolectric.buildActivity(LiveChannelMobileActivity.class, standard.getIntent()).setup().get();
        Start.run(1500);
        assertNull(shadowOf(phone).getNextStartedActivity());
        // Alpha 1 shows the phone screen is visible again once Media3 was not launched from it.
        assertEquals(1f, phone.getWindow().getDecorView().getAlpha(), 0f);

        org.robolectric.android.controller.ActivityController<Media3PlayerActivity> screen =
                Robolectric.buildActivity(Media3PlayerActivity.class, media3).setup();
        Activity player = screen.get();
        String texts = Start.texts(player.getWindow().getDecorView());
        // The Media3 screen lists the channel name, a LIVE mark, the category and the programme
        // rows in that order, with two spaces after each time range.
        assertTrue(texts, texts.startsWith("News 1\nLIVE\nNews\n18:00 - 19:00  Evening news\n19:00 - 19:15  Weather\n"));
        // Opening Media3 finishes the standard player that started it, but not the live screen
        // behind it.
        assertTrue(standard.isFinishing());
        assertFalse(live.isFinishing());
        assertTrue(SharedPlayer.playing("http://cdn.dorvetia.example/live/news1.wav"));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        // The shared player stops playing the url once the screen has been taken down through
        // pause, stop and destroy.
        screen.pause().stop().destroy();
        assertFalse(SharedPlayer.playing("http://cdn.dorvetia.example/live/news1.wav"));
        // the live screen keeps its revealed channels for the BACK that closed the player
        View row = LiveScreenTest.row(live, R.id.recycler_channel, 0);
        row.requestFocus();
        // Only the ACTION_UP half of BACK is dispatched, and the channel list must still be shown
        // after 500 ms.
        live.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Start.run(500);
        assertTrue(LiveScreenTest.shown(live.findViewById(R.id.recycler_channel)));
    }
}
