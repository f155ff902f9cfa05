/*
 * Supplies the label, icon and click handler for a control that checks for updates. icon tries a
 * fixed list of drawable names and returns the first one the package defines. listener resolves
 * the Activity behind the given context once. Each click then shows a localized "checking" toast
 * and calls UpdateChecker.checkNow.
 */
package com.dorvetia.updater;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.Toast;

import com.dorvetia.common.L10n;

public final class UpdateButton {

    private UpdateButton() {
    }

    public static String label(Context c) {
        return L10n.get(c, L10n.UPD_TITLE);
    }

    public static int icon(Context c) {
        String[] names = new String[] {
                "ic_update", "image_update", "ic_refresh", "image_refresh",
                "image_reload", "ic_download", "image_languange"
        };
        for (String name : names) {
            int id = drawable(c, name);
            // The list order sets the preference, and the first name that resolves wins. 0 means
            // none of them exist.
            if (id != 0) return id;
        }
        return 0;
    }

    private static int drawable(Context c, String name) {
        try {
            // Any lookup failure counts as "not found" and returns 0.
            return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
        } catch (Throwable ignored) {
            return 0;
        }
    }

    public static View.OnClickListener listener(Context c) {
        // The activity is resolved when the listener is created. It is null if the context does
        // not wrap an Activity, and every click then does nothing.
        return new CheckClick(activityOf(c));
    }

    static final class CheckClick implements View.OnClickListener {
        private final Activity activity;

        CheckClick(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity == null || activity.isFinishing()) return;
            try {
                // A failed toast is ignored, so the check still starts.
                Toast.makeText(activity, L10n.get(activity, L10n.UPD_CHECKING), Toast.LENGTH_SHORT).show();
            } catch (Throwable ignored) {
            }
            UpdateChecker.checkNow(activity);
        }
    }

    private static Activity activityOf(Context c) {
        Context cur = c;
        // Walks down the chain of base contexts until it finds an Activity.
        while (cur instanceof ContextWrapper) {
            if (cur instanceof Activity) return (Activity) cur;
            Context next = ((ContextWrapper) cur).getBaseContext();
            // Stops on a null or self-referencing base context, so the loop cannot spin forever.
            if (next == cur || next == null) break;
            cur = next;
        }
        return null;
    }
}
