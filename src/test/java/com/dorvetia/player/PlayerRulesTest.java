/*
 * Unit checks for player rules the screen tests rely on. They cover how PlayerEngine maps the
 * picker's index to an engine and back, and how Media3PlayerActivity masks credentials in stream
 * addresses and spaces its load retries. They also cover how SharedPlayer tracks the surface and
 * the current stream, and how SettingsTile places its extra tile before or after a wrapped adapter
 * depending on the device. Last, they check how PlayerHook.Finish handles a host window that has
 * focus.
 */
package com.dorvetia.player;

import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pickerRules() {
        // The picked app index is kept apart from the engine: picking MEDIA3_INDEX leaves appIndex
        // at 0, and picking 2 sets the engine to STD.
        PlayerEngine.onExternalPlayerPicked(context, PlayerEngine.MEDIA3_INDEX);
        assertTrue(PlayerEngine.isMedia3(context));
        assertEquals(0, PlayerEngine.appIndex(context));
        assertEquals(3, PlayerEngine.dialogCheckedIndex(context, 2));
        PlayerEngine.onExternalPlayerPicked(context, 2);
        assertEquals(PlayerEngine.STD, PlayerEngine.get(context));
        assertEquals(2, PlayerEngine.dialogCheckedIndex(context, 2));
        // dialogCheckedIndex with 7 gives 0 even though app 2 is picked.
        assertEquals(0, PlayerEngine.dialogCheckedIndex(context, 7));
        // clampAppPlayer turns a negative index into 0.
        assertEquals(0, PlayerEngine.clampAppPlayer(-1));
        // toggle flips between the two engines and returns the new one, so two calls return to the
        // start.
        assertEquals(PlayerEngine.MEDIA3, PlayerEngine.toggle(context));
        assertEquals(PlayerEngine.STD, PlayerEngine.toggle(context));
        // An unknown stored engine name such as vlc reads as STD.
        context.getSharedPreferences("PREF", 0).edit().putString("player_engine", "vlc").commit();
        assertEquals(PlayerEngine.STD, PlayerEngine.get(context));
    }

    @Test
    public void safeDropsCredentials() {
        // safe replaces the two path parts after live, and the username and password query values,
        // with ***. It drops user info before the host, so u:p@ disappears, and null gives an
        // empty string.
        assertEquals("http://host:8080/live/***/***/123.ts",
                Media3PlayerActivity.safe("http://host:8080/live/john/s3cret/123.ts"));
        assertEquals("http://host/get.php?username=***&password=***&type=m3u",
                Media3PlayerActivity.safe("http://u:p@host/get.php?username=john&password=s3cret&type=m3u"));
        assertEquals("", Media3PlayerActivity.safe(null));
    }

    @Test
    public void retryPolicyRetriesAFewTimesWithALongerDelay() {
        Media3PlayerActivity.RetryPolicy policy = new Media3PlayerActivity.RetryPolicy();
        // The delay grows with the error count: 500 ms at the first error and 1500 ms at the third
        // fit 500 ms per error. The fourth error gets TIME_UNSET instead of a delay.
        assertEquals(500L, policy.getRetryDelayMsFor(info(1)));
        assertEquals(1500L, policy.getRetryDelayMsFor(info(3)));
        assertEquals(C.TIME_UNSET, policy.getRetryDelayMsFor(info(4)));
        // At least 3 retries are requested for media data, which matches the three delayed
        // attempts above.
        assertEquals(3, policy.getMinimumLoadableRetryCount(C.DATA_TYPE_MEDIA));
    }

    /**
     * Builds the error info for a media load that failed with an IOException; only errorCount
     * differs between the cases.
     */
    private static LoadErrorHandlingPolicy.LoadErrorInfo info(int errorCount) {
        return new LoadErrorHandlingPolicy.LoadErrorInfo(
                new LoadEventInfo(0, new androidx.media3.datasource.DataSpec(android.net.Uri.EMPTY), 0),
                new MediaLoadData(C.DATA_TYPE_MEDIA), new IOException("x"), errorCount);
    }

    @Test
    public void sharedPlayerDetachAndPlaying() {
        ExoPlayer player = SharedPlayer.get(context);
        // get keeps one instance: a later call, even with null, returns the same player.
        assertTrue(player == SharedPlayer.get(null));
        SurfaceView a = new SurfaceView(context);
        SurfaceView b = new SurfaceView(context);
        SharedPlayer.attach(a);
        // detach with a surface that is not the attached one leaves the attached surface in place.
        SharedPlayer.detach(b); // another tile leaves the surface alone
        SharedPlayer.attach(a); // still attached: nothing to do
        SharedPlayer.detach(null); // null detaches whatever is attached
        // setCurrent alone does not make playing true, because playing also needs the player to
        // hold a media item; a null name reads back as an empty string.
        SharedPlayer.setCurrent("id1", null, "http://x/live/1.ts", null, null);
        assertEquals("", SharedPlayer.name());
        assertFalse(SharedPlayer.playing("id1")); // no media item yet
        player.setMediaItem(androidx.media3.common.MediaItem.fromUri("http://x/live/1.ts"));
        assertTrue(SharedPlayer.playing("id1"));
        // An empty id never matches.
        assertFalse(SharedPlayer.playing(""));
        // release clears the current id, so playing is false afterwards even for id1.
        SharedPlayer.release();
        assertFalse(SharedPlayer.playing("id1"));
        assertEquals("", SharedPlayer.id());
    }

    /**
     * Builds a SettingsTile over a three-row adapter inside a plain activity; each test's Config
     * decides the device type.
     */
    private static SettingsTile tile() {
        android.app.Activity a = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RecyclerViewBase base = new RecyclerViewBase();
        return new SettingsTile(a, base);
    }

    /** A plain three-row list under the tile. */
    static final class RecyclerViewBase extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
        /**
         * No holders are created, because the tests only ask for counts, types and ids.
         */
        @Override public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup p, int t) { return null; }
        @Override public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder h, int p) { }
        @Override public int getItemCount() { return 3; }
        /**
         * View types 10 to 12 and ids 100 to 102 make each wrapped row easy to tell apart from the
         * tile's own type and id.
         */
        @Override public int getItemViewType(int position) { return 10 + position; }
        @Override public long getItemId(int position) { return 100 + position; }
    }

    @Test
    public void settingsTileComesFirstOnPhones() {
        SettingsTile t = tile();
        // The tile adds one row to the three. On a phone it is row 0 with its own view type and
        // the id Long.MAX_VALUE - 7, and the wrapped rows shift down by one, so row 1 has type 10
        // and row 3 has id 102.
        assertEquals(4, t.getItemCount());
        assertEquals(185339137, t.getItemViewType(0));
        assertEquals(Long.MAX_VALUE - 7, t.getItemId(0));
        assertEquals(10, t.getItemViewType(1));
        assertEquals(102, t.getItemId(3));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "television")
    public void settingsTileComesLastOnTv() {
        // The television qualifier moves the tile to the end, so the wrapped rows keep their
        // positions and the tile is row 3.
        SettingsTile t = tile();
        assertEquals(10, t.getItemViewType(0));
        assertEquals(100, t.getItemId(0));
        assertEquals(185339137, t.getItemViewType(3));
        assertEquals(Long.MAX_VALUE - 7, t.getItemId(3));
    }

    @Test
    public void finishWaitsWhileTheHostHasTheWindowFocus() {
        org.robolectric.android.controller.ActivityController<android.app.Activity> c =
                org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup();
        android.app.Activity host = c.get();
        // windowFocusChanged(true) gives the host window focus before Finish runs.
        c.windowFocusChanged(true);
        // With 0 and with 25 as the second argument, a focused host is not finished; once focus is
        // lost, a run with 3 finishes it.
        new PlayerHook.Finish(host, 0).run();
        assertFalse(host.isFinishing());
        new PlayerHook.Finish(host, 25).run(); // out of tries, still focused: left alone
        assertFalse(host.isFinishing());
        c.windowFocusChanged(false);
        new PlayerHook.Finish(host, 3).run();
        assertTrue(host.isFinishing());
    }
}
