package com.dorvetia.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.dorvetia.pro.activities.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Test starts behind the licence check: a licence state the test stores itself. */
public final class Behind {
    private Behind() {
    }

    /** An active licence fetched now, adding playlists as given. */
    public static void active(Context c, int addPlaylist) {
        c.getSharedPreferences("dorvetia_licence", 0).edit()
                .putString("status", "active").putString("expire", "2099-12-31")
                .putInt("add_playlist", addPlaylist)
                .putLong("fetched", System.currentTimeMillis()).commit();
    }

    /** Starts the stand-ins, stores an active licence and opens the launcher. */
    public static Activity launcher() throws Exception {
        HostRewrite.install();
        active(org.robolectric.RuntimeEnvironment.getApplication(), 0);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Start.run(1000);
        return home;
    }

    /** Clicks the view that shows this text in the dialog shown last. */
    public static void click(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        for (android.view.View v : Start.all(d.getWindow().getDecorView())) {
            if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + dialogTexts());
    }

    /** The texts of the dialog shown last. */
    public static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : Start.texts(d.getWindow().getDecorView());
    }
}
