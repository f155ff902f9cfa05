/*
 * Adjusts D-pad focus in any activity whose class name contains SettingActivity by wrapping its
 * window callback. On key-down, left moves focus to the nearest tile to the left in the settings
 * grid, and down near the end of the list jumps to the last item. When neither applies, or
 * anything throws, the event goes to the original callback, as do the other overridden callbacks.
 * attach does nothing while the window or its callback is null, so it has to run after the
 * activity has its window.
 */
package com.dorvetia.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

public final class SettingsFocus implements Window.Callback {
    private static final int GRID_ID = 0;
    private final Activity activity;
    /**
     * The callback in place before attach, which receives each event not handled here.
     */
    private final Window.Callback target;

    private SettingsFocus(Activity a, Window.Callback t) {
        this.activity = a;
        this.target = t;
    }

    public static void attach(Activity activity) {
        try {
            if (activity == null) return;
            if (!activity.getClass().getName().contains("SettingActivity")) return;
            Window w = activity.getWindow();
            if (w == null) return;
            Window.Callback existing = w.getCallback();
            // The instanceof check keeps repeated attach calls from wrapping the callback twice.
            if (existing == null || existing instanceof SettingsFocus) return;
            w.setCallback(new SettingsFocus(activity, existing));
        } catch (Throwable t) {
        }
    }

    private View grid() {
        // Looked up by resource name: 0 means the layout defines no such id, and a result that is
        // not a ViewGroup counts as no grid.
        int resId = activity.getResources().getIdentifier("recycler_setting", "id", activity.getPackageName());
        if (resId == 0) return null;
        View v = activity.findViewById(resId);
        return (v instanceof ViewGroup) ? v : null;
    }

    private View focusedChild() {
        View grid = grid();
        View focused = activity.getCurrentFocus();
        if (grid == null || focused == null) return null;
        View node = focused;
        // Climbs from the focused view through at most four levels to the grid's direct child
        // holding it: focus on a label inside a tile inside the grid returns the tile on the
        // second step. Deeper nesting, or focus outside the grid, gives null.
        for (int i = 0; node != null && i < 4; i++) {
            if (node.getParent() == grid) return node;
            if (!(node.getParent() instanceof View)) return null;
            node = (View) node.getParent();
        }
        return null;
    }

    private boolean moveLeft() {
        try {
            View grid = grid();
            View focused = focusedChild();
            if (!(grid instanceof ViewGroup) || focused == null) return false;
            ViewGroup g = (ViewGroup) grid;

            Rect from = new Rect();
            if (!focused.getGlobalVisibleRect(from)) return false;

            View best = null;
            int bestDistance = Integer.MAX_VALUE;
            for (int i = 0; i < g.getChildCount(); i++) {
                View candidate = g.getChildAt(i);
                if (candidate == null || candidate == focused || !candidate.isShown() || !candidate.isFocusable())
                    continue;
                Rect to = new Rect();
                if (!candidate.getGlobalVisibleRect(to)) continue;
                // A candidate must lie at least 2 px to the left by center and in the same row,
                // its center within half the focused height; the horizontally closest wins. With
                // the focused center at (500, 300) and height 100, a tile at (320, 330) scores
                // 180, and one at (400, 360) is skipped since 60 > 50.
                int deltaX = to.centerX() - from.centerX();
                if (deltaX > -2) continue;
                if (Math.abs(to.centerY() - from.centerY()) > from.height() / 2) continue;
                int distance = -deltaX;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = candidate;
                }
            }
            // False when there is no candidate or focus is refused, so the key falls through to
            // default handling.
            return best != null && best.requestFocus();
        } catch (Throwable t) {
            return false;
        }
    }

    private boolean moveDown() {
        try {
            View grid = grid();
            View focused = focusedChild();
            if (!(grid instanceof ViewGroup) || focused == null) return false;
            // The grid's methods are looked up by name through reflection, so a grid class without
            // them throws, and the key goes through normally.
            Object adapter = grid.getClass().getMethod("getAdapter").invoke(grid);
            if (adapter == null) return false;
            // The adapter may be a wrapper whose class is not public (SettingsTile).
            java.lang.reflect.Method itemCount = adapter.getClass().getMethod("getItemCount");
            itemCount.setAccessible(true);
            int count = (Integer) itemCount.invoke(adapter);
            Object pos = grid.getClass().getMethod("getChildAdapterPosition", View.class).invoke(grid, focused);
            if (!(pos instanceof Integer) || count <= 0) return false;
            // Only the last four positions jump: with 10 items, positions 6 to 9 move to 9, while
            // 5 returns false and normal navigation applies.
            if (((Integer) pos) < count - 4) return false;
            int targetPosition = count - 1;
            Object lm = grid.getClass().getMethod("getLayoutManager").invoke(grid);
            if (lm == null) return false;
            Object target = lm.getClass().getMethod("findViewByPosition", int.class).invoke(lm, targetPosition);
            if (target instanceof View && ((View) target).requestFocus()) return true;
            // The last item has no laid-out view yet, so the grid scrolls to it, and the key is
            // consumed without moving focus on this press.
            grid.getClass().getMethod("scrollToPosition", int.class).invoke(grid, targetPosition);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down is intercepted; the matching key-up reaches the original callback even for
        // presses handled here.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            int code = event.getKeyCode();
            if (code == KeyEvent.KEYCODE_DPAD_LEFT && moveLeft()) return true;
            if (code == KeyEvent.KEYCODE_DPAD_DOWN && moveDown()) return true;
        }
        return target.dispatchKeyEvent(event);
    }

    /**
     * Each override below forwards unchanged to target, so the activity keeps its own touch, menu,
     * panel, focus and action mode handling.
     */
    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent e) {
        return target.dispatchKeyShortcutEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return target.dispatchTouchEvent(e);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent e) {
        return target.dispatchTrackballEvent(e);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent e) {
        return target.dispatchGenericMotionEvent(e);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent e) {
        return target.dispatchPopulateAccessibilityEvent(e);
    }

    @Override
    public View onCreatePanelView(int i) {
        return target.onCreatePanelView(i);
    }

    @Override
    public boolean onCreatePanelMenu(int i, Menu m) {
        return target.onCreatePanelMenu(i, m);
    }

    @Override
    public boolean onPreparePanel(int i, View v, Menu m) {
        return target.onPreparePanel(i, v, m);
    }

    @Override
    public boolean onMenuOpened(int i, Menu m) {
        return target.onMenuOpened(i, m);
    }

    @Override
    public boolean onMenuItemSelected(int i, MenuItem it) {
        return target.onMenuItemSelected(i, it);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams a) {
        target.onWindowAttributesChanged(a);
    }

    @Override
    public void onContentChanged() {
        target.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean h) {
        target.onWindowFocusChanged(h);
    }

    @Override
    public void onAttachedToWindow() {
        target.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        target.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int i, Menu m) {
        target.onPanelClosed(i, m);
    }

    @Override
    public boolean onSearchRequested() {
        return target.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent e) {
        return target.onSearchRequested(e);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback c) {
        return target.onWindowStartingActionMode(c);
    }

    /**
     * Both action mode overloads forward separately, matching whichever one the platform calls.
     */
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback c, int t) {
        return target.onWindowStartingActionMode(c, t);
    }

    @Override
    public void onActionModeStarted(ActionMode a) {
        target.onActionModeStarted(a);
    }

    @Override
    public void onActionModeFinished(ActionMode a) {
        target.onActionModeFinished(a);
    }
}
