/*
 * Covers three small helpers. AddPlaylistGate.isAddLabel accepts add-playlist wording in several
 * languages and rejects ordinary row titles. AddPlaylistGate.textOf returns the first non-empty
 * text inside a row, or null when the row has none. PlaylistPin.masked turns "123" into three
 * U+25CF dots.
 */
package com.dorvetia.account;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddPlaylistGateTest {
    @Test
    public void addLabelsInTheAppsLanguages() {
        assertTrue(AddPlaylistGate.isAddLabel("+ ADD PLAYLIST"));
        assertTrue(AddPlaylistGate.isAddLabel("Dodaj listu"));
        assertTrue(AddPlaylistGate.isAddLabel("Playlist hinzufügen"));
        assertTrue(AddPlaylistGate.isAddLabel("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c"));
        assertFalse(AddPlaylistGate.isAddLabel("Family"));
    }

    @Test
    public void rowTextIsTheFirstNonEmptyText() {
        LinearLayout row = new LinearLayout(RuntimeEnvironment.getApplication());
        // The empty first TextView shows that textOf skips blank text rather than taking whatever
        // the first child holds.
        row.addView(new TextView(RuntimeEnvironment.getApplication()));
        TextView label = new TextView(RuntimeEnvironment.getApplication());
        label.setText("Add playlist");
        row.addView(label);
        assertEquals("Add playlist", AddPlaylistGate.textOf(row));
        assertNull(AddPlaylistGate.textOf(new LinearLayout(RuntimeEnvironment.getApplication())));
        assertEquals("\u25CF\u25CF\u25CF", PlaylistPin.masked("123"));
    }
}
