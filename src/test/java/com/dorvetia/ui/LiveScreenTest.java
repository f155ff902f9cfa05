/*
 * Drives the live-TV screens through their D-pad and animation behaviour. open goes through the
 * launcher with a stored licence, clicks a button and builds the activity the launcher asked for.
 * show makes Robolectric's focus tracking follow the real focus, and row, shown and percent read
 * the state the assertions check. pick imitates a user choosing a category. The tests cover the
 * collapsing category and channel rails, the fixed layout with animation off, the hold on BACK
 * after the player closes, a channel opening the player with subtitles, and the live badge that
 * fades only on the phone screen.
 */
package com.dorvetia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.pro.activities.LiveActivity;
import com.dorvetia.pro.activities.LiveChannelActivity;
import com.dorvetia.pro.activities.mobile.LiveMobileActivity;
import com.dorvetia.pro.view.LiveVerticalGridView;
import com.dorvetia.pro.view.SubtitleView;
import com.dorvetia.stub.Behind;
import com.dorvetia.stub.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;

import pro.dorvetia.player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveScreenTest {
    /** Opens a live screen from the launcher's button. */
    public static Activity open(int button) throws Exception {
        // Behind.launcher stores an active licence and opens the launcher, so the button click
        // below reaches the live screen.
        Activity home = Behind.launcher();
        // a D-pad device
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Robolectric does not start the activity on the click; it only records the intent. The
        // intent is read back from the shadow and used to build the screen by hand.
        home.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The TV button maps to LiveActivity, and any other button maps to the phone screen,
        // LiveMobileActivity.
        Class<? extends Activity> screen = button == R.id.btn_live ? LiveActivity.class : LiveMobileActivity.class;
        return show(Robolectric.buildActivity(screen, intent).setup().get());
    }

    /** Robolectric's getCurrentFocus follows the focus as the platform's does. */
    public static Activity show(Activity live) throws Exception {
        // Every global focus change writes the newly focused view into the shadow activity, the
        // value getCurrentFocus returns.
        live.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalFocusChangeListener((was, now) -> shadowOf(live).setCurrentFocus(now));
        Start.run(300);
        return live;
    }

    public static View row(Activity a, int list, int position) {
        // Pending main-thread work runs first so the recycler reflects the latest data. If the
        // position has no view holder yet, h is null and reading itemView throws
        // NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder h = ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position);
        return h.itemView;
    }

    static void key(View v, int code) {
        // A full press, down then up, as a remote sends it, unlike the down-only key in
        // LoopingGridTest.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Seen by the user: visible and not faded out. */
    public static boolean shown(View v) {
        // The 0.5 alpha cut means a view still fading counts as shown until its alpha drops to
        // half.
        return v.getVisibility() == View.VISIBLE && v.getAlpha() > 0.5f;
    }

    public static float percent(Activity a, int guide) {
        // Reads the guide's position as a fraction of its parent; the cast requires the view to
        // sit directly in a ConstraintLayout.
        return ((ConstraintLayout.LayoutParams) a.findViewById(guide).getLayoutParams()).guidePercent;
    }

    /** A user pick of a category: a key first, then the row's click. */
    public static void pick(Activity live, int position) throws Exception {
        // A key reaches the screen before the click because the screen ignores a category
        // selection that no user input preceded.
        key(live.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_DOWN);
        row(live, R.id.recycler_category, position).performClick();
        Start.run(800);
    }

    @Test
    public void categoriesFirstThenAUserPickRevealsTheChannelsAndBackCollapses() throws Exception {
        Activity live = open(R.id.btn_live);
        View categories = live.findViewById(R.id.recycler_category);
        View channels = live.findViewById(R.id.recycler_channel);
        assertTrue(shown(categories));
        assertFalse(shown(channels));
        // With the categories alone on screen, the category guideline sits at 23 percent.
        assertEquals(0.23f, percent(live, R.id.guideline_category), 0.001f);

        // looping D-pad on the categories
        LiveVerticalGridView grid = (LiveVerticalGridView) categories;
        grid.setSelectedPosition(0);
        assertTrue(grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        // UP from 0 wraps to 2, so this playlist gives three categories.
        assertEquals(2, grid.getSelectedPosition());
        assertTrue(grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertEquals(0, grid.getSelectedPosition());

        // a selection without user input is ignored
        LiveUi.onCategorySelected(live);
        Start.run(500);
        assertFalse(shown(channels));

        // Picking the second category hides the categories, moves their guideline to 0 and fills
        // the channel rail, whose first row is Sport 2.
        pick(live, 1);
        assertTrue(shown(channels));
        assertFalse(shown(categories));
        assertEquals(0f, percent(live, R.id.guideline_category), 0.001f);
        assertEquals("Sport 2", ((TextView) row(live, R.id.recycler_channel, 0).findViewById(R.id.txt_name)).getText());

        View channel = row(live, R.id.recycler_channel, 0);
        channel.requestFocus();
        // BACK from a focused channel returns to the category-only layout, with the guideline back
        // at 0.23.
        key(channel, KeyEvent.KEYCODE_BACK);
        Start.run(800);
        assertTrue(shown(categories));
        assertFalse(shown(channels));
        assertEquals(0.23f, percent(live, R.id.guideline_category), 0.001f);
    }

    @Test
    public void animationOffShowsTheFixedLayoutAndBackIsHeldAfterThePlayerCloses() throws Exception {
        Activity live = open(R.id.btn_live);
        // With animation off, both rails stay visible and the channel guideline sits at the
        // middle, 0.5.
        LiveUi.setAnimated(live, false);
        assertTrue(shown(live.findViewById(R.id.recycler_category)));
        assertTrue(shown(live.findViewById(R.id.recycler_channel)));
        assertEquals(0.5f, percent(live, R.id.guideline_channel), 0.001f);
        // focus in the channels leaves the category rail in its place
        pick(live, 0);
        row(live, R.id.recycler_channel, 0).requestFocus();
        Start.run(800);
        assertTrue(shown(live.findViewById(R.id.recycler_category)));
        // A translation of 0 shows the category rail was not slid out of view when the focus moved
        // to the channels.
        assertEquals(0f, live.findViewById(R.id.recycler_category).getTranslationX(), 0.01f);
        LiveUi.setAnimated(live, true);
        // Turning animation back on hides the channels at once, before any further running.
        assertFalse(shown(live.findViewById(R.id.recycler_channel)));

        // BACK is held for a moment after the player closes, so the channels stay
        pick(live, 0);
        // The first BACK comes right after playerClosed and is held, so the channels stay. The
        // second comes after 800 + 1600 = 2400 ms of running and collapses them.
        LiveUi.playerClosed();
        View decor = live.getWindow().getDecorView();
        row(live, R.id.recycler_channel, 0).requestFocus();
        key(decor, KeyEvent.KEYCODE_BACK);
        Start.run(800);
        assertTrue(shown(live.findViewById(R.id.recycler_channel)));
        Start.run(1600);
        key(decor, KeyEvent.KEYCODE_BACK);
        Start.run(800);
        assertFalse(shown(live.findViewById(R.id.recycler_channel)));
    }

    @Test
    public void aChannelOpensTheStandardPlayerWithSubtitlesAndTheLayoutIsRestoredAfter() throws Exception {
        Activity live = open(R.id.btn_live);
        pick(live, 0);
        View channel = row(live, R.id.recycler_channel, 0);
        // OK on a revealed channel marks it opened: BACK then goes to the player, not the layout
        channel.requestFocus();
        key(live.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_CENTER);
        // Only the up half of BACK goes to the channel itself, and the assertion below checks that
        // it did not collapse the channel rail.
        channel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Start.run(300);
        assertTrue(shown(live.findViewById(R.id.recycler_channel)));

        // The click records an intent whose url extra carries the stream address, and the player
        // activity is built from that intent.
        channel.performClick();
        Intent intent = shadowOf(live).getNextStartedActivity();
        assertEquals("http://cdn.dorvetia.example/live/news1.wav", intent.getStringExtra("url"));
        LiveChannelActivity player = Robolectric.buildActivity(LiveChannelActivity.class, intent).setup().get();
        Start.run(1000);
        String texts = Start.texts(player.getWindow().getDecorView());
        // The player's texts must list the channel name, its category and two programme entries
        // with their times, in that order.
        assertTrue(texts, texts.contains("News 1\nNews\nEvening news\n18:00 - 19:00\nWeather\n19:00 - 19:15"));
        assertTrue(player.player.getPlaybackState() != Player.STATE_IDLE);
        SubtitleView subtitles = player.findViewById(R.id.txt_subtitle);
        player.player.pause();
        // Playback is paused so seekTo alone fixes the position: 1000 ms shows the first subtitle,
        // and 2500 ms falls where no cue is shown.
        player.player.seekTo(1000);
        Start.run(700);
        assertEquals("Good evening.\n", subtitles.getText().toString());
        player.player.seekTo(2500);
        Start.run(700);
        assertEquals("", subtitles.getText().toString());

        // back on the live screen: its window regains focus and the original layout returns
        Method focus = ViewTreeObserver.class.getDeclaredMethod("dispatchOnWindowFocusChange", boolean.class);
        focus.setAccessible(true);
        focus.invoke(live.getWindow().getDecorView().getViewTreeObserver(), true);
        assertTrue(shown(live.findViewById(R.id.recycler_category)));
        assertTrue(shown(live.findViewById(R.id.recycler_channel)));
    }

    @Test
    public void theLiveBadgeFadesOnThePhoneScreenOnly() throws Exception {
        Activity mobile = open(R.id.btn_live_mobile);
        pick(mobile, 0);
        View badge = mobile.findViewById(R.id.ly_live_badge);
        assertTrue(shown(badge));
        assertTrue(shown(mobile.findViewById(R.id.recycler_channel)));
        // Five seconds of main-looper time pass with no input, and by then the badge on the phone
        // screen has faded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(shown(badge));

        // The TV screen is built without an intent and gets the same five seconds, and its badge
        // stays visible.
        Activity tv = show(Robolectric.buildActivity(LiveActivity.class).setup().get());
        pick(tv, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shown(tv.findViewById(R.id.ly_live_badge)));
    }
}
