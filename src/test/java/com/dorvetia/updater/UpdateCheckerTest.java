/*
 * Tests UpdateChecker in two ways: a direct comparison of an update JSON against the installed
 * versionCode and versionName, and one long run through each dialog a check can end in. The run's
 * steps share one launcher and the LocalServer state, so their order matters. The download and
 * install steps need v4.4 on offer. The failure steps mark the panel host down and later bring it
 * back. The same-version step edits the served update in place and restores it. The @After hook
 * brings the host back up if a step throws midway.
 */
package com.dorvetia.updater;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dorvetia.stub.Behind;
import com.dorvetia.stub.LocalServer;
import com.dorvetia.stub.Start;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    @After
    public void panelUp() {
        LocalServer.setDown("panel.dorvetia.example", false);
    }

    @Test
    public void versionComparison() throws Exception {
        // When versionCode is present, 44 against the installed 43 is newer whatever the names
        // say.
        assertTrue(UpdateChecker.isNewer(new JSONObject().put("versionCode", 44), 43, "9.9"));
        // With an equal code, the larger name 9.9 still does not make the update newer.
        assertFalse(UpdateChecker.isNewer(new JSONObject().put("versionCode", 43).put("versionName", "9.9"), 43, "4.3"));
        // Without a code, names compare part by part as numbers: 10 is greater than 9, so 4.10
        // beats 4.9.
        assertTrue(UpdateChecker.isNewer(new JSONObject().put("versionName", "4.10"), 43, "4.9"));
        // A trailing .0 ranks equal, so 4.3.0 is not newer than 4.3.
        assertFalse(UpdateChecker.isNewer(new JSONObject().put("versionName", "4.3.0"), 43, "4.3"));
        // The expected -1 means v4.3.1 ranks above 4.3.
        assertEquals(-1, UpdateChecker.compareVersions("4.3", "v4.3.1"));
    }

    @Test
    public void eachOutcomeOfTheCheck() throws Exception {
        Activity home = Behind.launcher();

        // newer: download with progress, then the install permission is asked for
        UpdateChecker.checkNow(home);
        Start.run(1000);
        String texts = Behind.dialogTexts();
        assertTrue(texts, texts.contains("Update available\nv4.4\nA new version 4.4 is available.\n"));
        assertTrue(texts.contains("Faster channel switching\nnew guide\n"));
        assertTrue(texts.contains("Later"));
        // Install permission is not granted yet, so after the file is written the permission
        // dialog appears and the system's unknown-sources setting is opened instead of the
        // installer.
        Behind.click("Update now");
        Start.run(1500);
        // A non-zero length of update.apk in the app's external Downloads folder shows the
        // download wrote bytes.
        File apk = new File(home.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "update.apk");
        assertTrue(apk.length() > 0);
        assertTrue(Behind.dialogTexts().contains("Allow installs from DorveTia"));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(home).getNextStartedActivity().getAction());

        // allowed: the system installer gets ApkProvider's URI
        shadowOf(home.getPackageManager()).setCanRequestPackageInstalls(true);
        // With the permission granted, the same button now starts the installer with a content URI
        // and the package-archive MIME type rather than a file path.
        Behind.click("Update now");
        Start.run(1500);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("content://pro.dorvetia.player.apk/update.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // a failed download
        ShadowDialog.getLatestDialog().dismiss();
        UpdateChecker.checkNow(home);
        Start.run(1000);
        // The host goes down only after the offer is shown, so the check succeeds and the download
        // fails.
        LocalServer.setDown("panel.dorvetia.example", true);
        Behind.click("Update now");
        Start.run(1500);
        assertTrue(Behind.dialogTexts().contains("Download failed."));

        // a failed check
        UpdateChecker.checkNow(home);
        Start.run(1000);
        assertTrue(Behind.dialogTexts().contains("Could not check for updates."));
        LocalServer.setDown("panel.dorvetia.example", false);

        // the same version
        JSONObject update = LocalServer.panel().getJSONObject("update");
        // A versionCode of 43 equals the installed one, so the dialog reports the latest version;
        // the finally restores 44.
        update.put("versionCode", 43);
        try {
            UpdateChecker.checkNow(home);
            Start.run(1000);
            assertEquals("Check for updates\nYou are on the latest version (4.3).\nOK\n", Behind.dialogTexts());
        } finally {
            update.put("versionCode", 44);
        }
    }
}
