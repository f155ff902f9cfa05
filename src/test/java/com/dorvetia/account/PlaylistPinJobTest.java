/*
 * Drives the PIN gate on a protected playlist through the real screens. A click on the first
 * playlist row opens a PIN dialog, submitting no digits or a wrong PIN each raise a toast, and the
 * right PIN stores the playlist name in the PREF preferences and finishes the screen. The test
 * then checks that the unlock is remembered, so the next open skips the dialog. Finally it moves
 * the stored unlock time past five minutes in the pin-state preferences, which brings the dialog
 * back.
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
public class PlaylistPinJobTest {
    @Test
    public void aProtectedPlaylistAsksForItsPin() throws Exception {
        Activity home = Behind.launcher();
        Activity screen = PlaylistsScreenTest.open(home);
        PlaylistsScreenTest.row(screen, 0).performClick();
        Start.run(200);
        assertTrue(Behind.dialogTexts().contains("Playlist PIN\nPlaylist: Family"));
        // Submitting with no digits gives the Enter PIN toast rather than Wrong PIN, so empty
        // input is refused before any PIN comparison.
        Behind.click("\u2713");
        assertEquals("Enter PIN", ShadowToast.getTextOfLatestToast());
        for (String d : new String[] {"1", "2", "3", "4"}) Behind.click(d);
        Behind.click("\u2713");
        // The toast is read only after Start.run, so the verdict on the PIN is not expected at the
        // click itself.
        Start.run(1000);
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        // Four presses of this key come before the second attempt, so the four wrong digits are
        // not left in front of the right ones.
        Behind.click("\u232b");
        Behind.click("\u232b");
        Behind.click("\u232b");
        Behind.click("\u232b");
        for (String d : new String[] {"4", "7", "1", "1"}) Behind.click(d);
        Behind.click("\u2713");
        Start.run(1000);
        assertEquals("Playlist unlocked", ShadowToast.getTextOfLatestToast());
        // the right PIN opens the playlist
        assertEquals("Family", screen.getSharedPreferences("PREF", 0).getString("playlist_name", ""));
        assertTrue(screen.isFinishing());
        // the next click opens it without the PIN, until the unlock ends after 5 minutes
        screen.getSharedPreferences("PREF", 0).edit().remove("playlist_name").commit();
        Activity again = PlaylistsScreenTest.open(home);
        // The number of dialogs shown so far is taken before the click; an equal number afterwards
        // proves no PIN dialog opened.
        int dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        PlaylistsScreenTest.row(again, 0).performClick();
        assertEquals("Family", screen.getSharedPreferences("PREF", 0).getString("playlist_name", ""));
        assertTrue(again.isFinishing());
        assertEquals(dialogs, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
        // 301_000 ms is five minutes (300_000 ms) plus one second, so the unlock time stored under
        // u_ plus the playlist name lies just past the end of the unlock window.
        screen.getSharedPreferences("dorvetia_pin_state", 0).edit()
                .putLong("u_Family", System.currentTimeMillis() - 301_000L).commit();
        Activity later = PlaylistsScreenTest.open(home);
        PlaylistsScreenTest.row(later, 0).performClick();
        Start.run(200);
        // Unlike the unlocked case the screen stays open, because the PIN dialog is waiting again.
        assertFalse(later.isFinishing());
        assertTrue(Behind.dialogTexts().contains("Playlist: Family"));
    }
}
