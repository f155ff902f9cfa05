/*
 * Shared helpers open the playlists screen from the launcher and reach its views, and the one test
 * checks the licence panel on that screen in three states set through the licence preferences.
 * Before any licence record is written, the screen shows the trial-ended notice. A trial record
 * gives the trial texts with a QR image, and an active record gives the valid-until texts.
 * Robolectric only records the intent that the launcher's button starts, so open builds
 * ChangePlaylistActivity from that intent itself.
 */
package com.dorvetia.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.pro.activities.ChangePlaylistActivity;
import com.dorvetia.pro.activities.HomeActivity;
import com.dorvetia.stub.Behind;
import com.dorvetia.stub.HostRewrite;
import com.dorvetia.stub.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pro.dorvetia.player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsScreenTest {
    /** Opens the playlists screen from the launcher's button. */
    public static Activity open(Activity home) throws Exception {
        home.findViewById(R.id.btn_playlists).performClick();
        // The button click must come first, or getNextStartedActivity gives null and the build
        // below has no intent to use.
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(ChangePlaylistActivity.class, intent).setup().get();
        Start.run(1500);
        return screen;
    }

    /**
     * Reads a view's text as a String; the cast fails if the id does not belong to a TextView.
     */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static View row(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.recycler_playlist);
        // findViewHolderForAdapterPosition gives null for a row that is not bound, so the position
        // must be one the list has already laid out; the callers use 0.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void licenceDetailsAndTheActivationQr() throws Exception {
        HostRewrite.install();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity refused = open(home);
        assertTrue(Start.texts(refused.getWindow().getDecorView()).contains("Your free trial has ended"));

        // Status trial, an expiry, a days count and fetched set to now make the next open show the
        // trial texts. The 5 and only the date part of expire reappear in the str_trial sentence
        // below.
        RuntimeEnvironment.getApplication().getSharedPreferences("dorvetia_licence", 0).edit()
                .putString("status", "trial").putString("expire", "2099-12-31 10:00:00").putInt("days", 5)
                .putLong("fetched", System.currentTimeMillis()).commit();
        Activity trial = open(home);
        assertEquals("Your MAC is in the free trial", text(trial, R.id.str_mac_trial));
        assertEquals("You can use the app free of charge for 5 more days. Trial ends on 2099-12-31.",
                text(trial, R.id.str_trial));
        assertEquals("https://activate.dorvetia.example/", text(trial, R.id.str_link));
        // The activation link is shown as text, but it is not clickable.
        assertFalse(trial.findViewById(R.id.str_link).isClickable());
        assertEquals(View.VISIBLE, trial.findViewById(R.id.str_help).getVisibility());
        assertEquals(View.GONE, trial.findViewById(R.id.txt_version).getVisibility());
        assertEquals(View.GONE, trial.findViewById(R.id.btn_web_site).getVisibility());
        ImageView qr = trial.findViewById(R.id.image_qr);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() >= 64);
        // The expected width is 96 dp converted to pixels and rounded to the nearest whole number:
        // at density 1.0 it is 96, at 2.0 it is 192. The +0.5f before the int cast rounds instead
        // of truncating.
        int size = (int) (96 * trial.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(size, qr.getLayoutParams().width);

        Behind.active(trial, 0);
        // After Behind.active on the trial screen, the expiry is rewritten without a time. The
        // next open then shows the active texts with that date as given.
        RuntimeEnvironment.getApplication().getSharedPreferences("dorvetia_licence", 0).edit()
                .putString("expire", "2099-12-31").commit();
        Activity active = open(home);
        assertEquals("License active", text(active, R.id.str_mac_trial));
        assertEquals("Valid until: 2099-12-31", text(active, R.id.str_trial));
    }
}
