/*
 * Runs the add-playlist gate end to end on the playlist screen. While the licence panel refuses
 * adding, both the last list row and the add button raise a notice that includes the stored
 * mac_address preference, and an add form opened directly gets closed. After Behind.active allows
 * adding and the screen is opened again, the form saves a new playlist into the list. Start.run is
 * called after every action before its effect is checked.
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
public class AddPlaylistGateJobTest {
    @Test
    public void addingIsRefusedUnlessThePanelAllowsIt() throws Exception {
        Activity home = Behind.launcher();
        Activity screen = PlaylistsScreenTest.open(home);
        RecyclerView list = screen.findViewById(R.id.recycler_playlist);
        // The last adapter position is clicked as the list's add entry.
        PlaylistsScreenTest.row(screen, list.getAdapter().getItemCount() - 1).performClick();
        Start.run(300);
        String notice = Behind.dialogTexts();
        String mac = screen.getSharedPreferences("PREF", 0).getString("mac_address", "");
        assertTrue(notice, notice.contains("Adding playlists is disabled") && notice.contains(mac));
        // Each notice is dismissed before the next action, so later dialog checks see only the new
        // notice.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        Start.run(300);
        screen.findViewById(R.id.btn_add).performClick();
        Start.run(300);
        assertTrue(Behind.dialogTexts().contains("Adding playlists is disabled"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        // an add form that is open is closed
        ((ChangePlaylistActivity) screen).openAddForm();
        // The longer wait covers the gate shutting the form; the form counts as closed once its
        // name field can no longer be found.
        Start.run(1500);
        assertEquals(null, screen.findViewById(R.id.edit_playlist_name));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        Behind.active(screen, 1);
        // The screen is opened again after the allowance changes, so a fresh activity reads the
        // new state.
        screen = PlaylistsScreenTest.open(home);
        list = screen.findViewById(R.id.recycler_playlist);
        screen.findViewById(R.id.btn_add).performClick();
        Start.run(300);
        ((TextView) screen.findViewById(R.id.edit_playlist_name)).setText("Travel");
        ((TextView) screen.findViewById(R.id.edit_playlist_url)).setText("http://cdn.dorvetia.example/lists/travel.m3u");
        screen.findViewById(R.id.btn_playlist_save).performClick();
        Start.run(300);
        // After saving there are five rows, and "Travel" sits at position 3, just before the add
        // entry in the last row.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Travel", ((TextView) PlaylistsScreenTest.row(screen, 3).findViewById(R.id.txt_name)).getText().toString());
    }
}
