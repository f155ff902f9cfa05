/*
 * Checks the text in the launcher's txt_version view and PanelInfo.build. The view shows the
 * installed version joined with the panel's notice. When the notice is empty, a fresh
 * PanelInfo.FetchTask shows the update's version and notes instead. The @After hook puts the panel
 * host back up after every test.
 */
package com.dorvetia.updater;

import android.app.Activity;
import android.widget.TextView;

import com.dorvetia.stub.Behind;
import com.dorvetia.stub.LocalServer;
import com.dorvetia.stub.Start;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pro.dorvetia.player.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NoticeJobTest {
    @After
    public void panelUp() {
        LocalServer.setDown("panel.dorvetia.example", false);
    }

    @Test
    public void versionAndPanelNoticeShowInTxtVersion() throws Exception {
        Activity home = Behind.launcher();
        Start.run(2000);
        TextView version = home.findViewById(R.id.txt_version);
        assertEquals("v4.3  ·  Maintenance on Sunday 02:00-03:00", version.getText().toString());

        // no notice: the update description's version and notes
        JSONObject panel = LocalServer.panel();
        String notice = panel.getString("notice");
        try {
            // The test edits the object LocalServer.panel() returns, so the empty notice is what
            // the fetch sees; the finally puts the notice back so later checks get the original
            // panel.
            panel.put("notice", "");
            new PanelInfo.FetchTask(home).run();
            Start.run(1000);
            assertEquals("v4.4  ·  Faster channel switching new guide", version.getText().toString());
        } finally {
            panel.put("notice", notice);
        }
        // The expected result shows build removes the <i> tags and the trailing newline and
        // narrows the double-spaced dot to single spaces around it.
        assertEquals("v4.3  ·  A · B", PanelInfo.build("A  ·  <i>B</i>\n", home));
        // A JSON object with no notice leaves only the version.
        assertEquals("v4.3", PanelInfo.build(new JSONObject(), home));
    }
}
