/*
 * Puts a live screen back into its fixed original layout when its window regains focus while the
 * animated channel view is revealed.
 */
package com.dorvetia.ui;

import android.app.Activity;
import android.util.Log;
import android.view.ViewTreeObserver;

class FocusRestore implements ViewTreeObserver.OnWindowFocusChangeListener {
    final Activity activity;
    FocusRestore(Activity activity) { this.activity = activity; }
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        LiveUi.State s = LiveUi.STATES.get(activity);
        // Only regained focus on an animated, revealed live screen acts; restoreOriginal also
        // clears the animation flag of that state.
        if (!hasFocus || s == null || !s.animated || s.vod || !s.revealed) {
            return;
        }
        Log.i("DorveTiaLiveUi", "window focus -> restore original layout");
        s.revealed = false;
        s.channelOpened = false;
        LiveUi.restoreOriginal(s);
    }
}
