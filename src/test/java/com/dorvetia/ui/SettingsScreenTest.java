/*
 * Tests the television settings grid row by row: labels and icons, the update check, and the
 * language, player, hidden-category and subtitle-colour pickers. It also checks D-pad moves in the
 * grid and the live-animation switch. open is shared with the other settings tests and reaches the
 * screen through the launcher; row, label and pickerList read views after draining the main
 * looper. Each choice is checked twice: once in the stored "PREF" preferences after the click, and
 * again as the checked item when the picker opens anew.
 */
package com.dorvetia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.player.PlayerEngine;
import com.dorvetia.pro.activities.SettingActivity;
import com.dorvetia.stub.Behind;
import com.dorvetia.stub.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pro.dorvetia.player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SettingsScreenTest {
    /** Opens the settings screen from the launcher's button. */
    public static Activity open() throws Exception {
        // Same path as LiveScreenTest.open but with the settings button. LiveScreenTest.show adds
        // the focus tracking that the D-pad checks rely on.
        Activity home = Behind.launcher();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        home.findViewById(R.id.btn_settings).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return LiveScreenTest.show(Robolectric.buildActivity(SettingActivity.class, intent).setup().get());
    }

    public static View row(Activity a, int position) {
        // Pending main-thread work runs first. A position that is not laid out has no view holder,
        // and the call then throws NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = a.findViewById(R.id.recycler_setting);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static String label(Activity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.txt_setting)).getText().toString();
    }

    static RecyclerView pickerList() {
        // The list inside the dialog shown last; the language, hidden-category and subtitle-colour
        // pickers all expose it under recycler_list.
        return ShadowDialog.getLatestDialog().findViewById(R.id.recycler_list);
    }

    @Test
    public void listUpdateRowPickersDpadAndTheAnimationRow() throws Exception {
        Activity settings = open();
        assertEquals("Check for updates", label(settings, 0));
        assertTrue(label(settings, 1).startsWith("City"));
        assertEquals("Add playlist", label(settings, 2));
        assertEquals("Subtitle colour", label(settings, 6));
        assertNotNull(((ImageView) row(settings, 0).findViewById(R.id.image_setting)).getDrawable());

        // update: a toast, then the check's dialog
        row(settings, 0).performClick();
        // The toast is there straight after the click, before any time passes; the update dialog
        // appears only after Start.run(1000).
        assertEquals("Checking for updates\u2026", ShadowToast.getTextOfLatestToast());
        Start.run(1000);
        assertTrue(Behind.dialogTexts().contains("A new version 4.4 is available."));
        ShadowDialog.getLatestDialog().dismiss();

        // language: stored, checked when opened again, and the other modules follow it
        row(settings, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 5 of the language list stores the code "de".
        pickerList().findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals("de", settings.getSharedPreferences("PREF", 0).getString("language_code", ""));
        row(settings, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckedTextView) pickerList().findViewHolderForAdapterPosition(5).itemView
                .findViewById(R.id.txt_name)).isChecked());
        ShadowDialog.getLatestDialog().dismiss();
        ((RecyclerView) settings.findViewById(R.id.recycler_setting)).getAdapter().notifyDataSetChanged();
        assertTrue(label(settings, 1).startsWith("Stadt"));

        // player: the host's three players and Media3
        row(settings, 4).performClick();
        AlertDialog players = (AlertDialog) ShadowDialog.getLatestDialog();
        // The player dialog opens with item 3 checked. Clicking item 1 selects the standard
        // engine, which reopening the dialog confirms.
        assertEquals(3, players.getListView().getCheckedItemPosition());
        shadowOf(players).clickOnItem(1);
        assertEquals(PlayerEngine.STD, PlayerEngine.get(settings));
        row(settings, 4).performClick();
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
        ShadowDialog.getLatestDialog().dismiss();

        // hidden category and subtitle colour
        row(settings, 5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 2 of the hidden-category list is Sport.
        pickerList().findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Sport", settings.getSharedPreferences("PREF", 0).getString("hidden_category", ""));
        ShadowDialog.getLatestDialog().dismiss();
        row(settings, 5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckedTextView) pickerList().findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.txt_name)).isChecked());
        ShadowDialog.getLatestDialog().dismiss();
        row(settings, 6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickerList().findViewHolderForAdapterPosition(1).itemView.performClick();
        // Item 1 of the colour list stores Color.YELLOW. This picker marks the choice with a
        // visible check image rather than a checked text view.
        assertEquals(Color.YELLOW, settings.getSharedPreferences("PREF", 0).getInt("subtitle_color", 0));
        ShadowDialog.getLatestDialog().dismiss();
        row(settings, 6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pickerList().findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.image_check).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        // D-pad: left within a row, down to the last item
        View decor = settings.getWindow().getDecorView();
        row(settings, 1).requestFocus();
        // LEFT from row 1 lands on row 0, so these two rows sit side by side in the grid.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(row(settings, 0).hasFocus());
        row(settings, 4).requestFocus();
        // DOWN from row 4 reaches the last item, whose index is the item count minus one.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        int last = ((RecyclerView) settings.findViewById(R.id.recycler_setting)).getAdapter().getItemCount() - 1;
        assertTrue(row(settings, last).hasFocus());

        // the live animation row over the grid
        Start.run(500);
        // The first Switch anywhere under the decor view is the live-animation toggle. It starts
        // checked, and unchecking it writes live_anim false at once.
        Switch toggle = (Switch) Start.all(decor).stream().filter(v -> v instanceof Switch).findFirst().get();
        assertTrue(toggle.isShown() && toggle.isChecked());
        toggle.setChecked(false);
        assertFalse(settings.getSharedPreferences("PREF", 0).getBoolean("live_anim", true));
    }
}
