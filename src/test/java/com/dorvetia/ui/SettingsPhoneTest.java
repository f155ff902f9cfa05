/*
 * Checks the settings grid in phone portrait layout. Here the speed tile leads, and the other rows
 * sit one place lower than on the television layout. Row 2 therefore opens the weather-city
 * dialog, and row 3 is the add-playlist row that shows the refusal notice.
 */
package com.dorvetia.ui;

import android.app.Activity;

import com.dorvetia.stub.Behind;
import com.dorvetia.stub.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dorvetia.ui.SettingsScreenTest.label;
import static com.dorvetia.ui.SettingsScreenTest.row;

/** The settings screen on a phone, where the speed tile comes first (its own JVM: the modules install once). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-port")
public class SettingsPhoneTest {
    @Test
    public void theCityRowOpensItsDialogAndTheAddRowIsRefused() throws Exception {
        Activity settings = SettingsScreenTest.open();
        Start.run(1500);
        assertEquals("Speed test", label(settings, 0));
        row(settings, 2).performClick();
        Start.run(300);
        assertTrue(Behind.dialogTexts(), Behind.dialogTexts().startsWith("City for weather forecast"));
        ShadowDialog.getLatestDialog().dismiss();
        row(settings, 3).performClick();
        Start.run(300);
        assertTrue(Behind.dialogTexts().contains("Adding playlists is disabled"));
    }
}
