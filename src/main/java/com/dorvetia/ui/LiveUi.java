/*
 * Rearranges the category and content columns of the live TV, mobile live, movie and series
 * screens by moving layout guidelines that it looks up by resource name, and adds an animation
 * switch to the settings screen. Application lifecycle callbacks attach a per-activity State once
 * the screen's views exist. After that, reveal animates the category column away and collapse
 * brings it back; each sets revealed and animating before starting and clears animating in an end
 * runnable. Key listeners, a wrapped window callback and self-reposting main-thread polls feed
 * user-input, focus and player-visibility flags into that state. The stored preference flag picks
 * between the animated poses and the fixed original layout.
 */
package com.dorvetia.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Live screen tweak:
 *  - initial layout is categories about 2/8 of the screen + channels strip
 *  - selecting a category animates categories closed and channels open
 */
public final class LiveUi {

    private static final String TAG = "DorveTiaLiveUi";
    /**
     * Preferences file and key shared by install, animatedPref and setAnimated; a missing key
     * reads as true.
     */
    private static final String PREFS = "PREF";
    private static final String LIVE_ANIM = "live_anim";   // bool; default ON

    /**
     * Fully qualified activity class names that attach compares against; only these four screens
     * get a State, and SETTINGS gets the switch row instead.
     */
    private static final String LIVE_TV = "com.dorvetia.pro.activities.LiveActivity";
    private static final String LIVE_MOBILE = "com.dorvetia.pro.activities.mobile.LiveMobileActivity";
    private static final String MOVIE = "com.dorvetia.pro.activities.MovieActivity";
    private static final String SERIES = "com.dorvetia.pro.activities.SeriesActivity";
    private static final String SETTINGS = "com.dorvetia.pro.activities.SettingActivity";

    /** Set when BACK is pressed while the player is shown. */
    private static long sKeepChannelsUntil = 0;
    /** Last time the player's button bar was seen. */
    private static long sPlayerBarSeenAt = 0;

    /**
     * Window callback wrapper: records real user input and swallows BACK
     * for a short time after the player closed.
     */
    private static final class GuardCallback implements Window.Callback {

        /**
         * The callback the window had before wrapping; every event and callback is forwarded to it
         * unless dispatchKeyEvent drops a BACK.
         */
        private final Window.Callback target;
        private final State state;

        GuardCallback(Window.Callback target, State state) {
            this.target = target;
            this.state = state;
        }

        /**
         * Counts a press once by ignoring everything but ACTION_DOWN; userInteracted is what
         * onCategorySelected requires before it reveals.
         */
        private void mark(int action, int code) {
            if (action != KeyEvent.ACTION_DOWN) {
                return;
            }
            // BACK does not count as user input.
            if (code == KeyEvent.KEYCODE_BACK) {
                return;
            }
            if (!state.userInteracted) {
                Log.i(TAG, "user input key=" + code);
            }
            state.userInteracted = true;
        }

        @Override public boolean dispatchKeyEvent(KeyEvent event) {
            int code = event.getKeyCode();

            // Both the down and up halves of BACK are consumed while the window opened by
            // playerClosed lasts, so the wrapped callback never sees them: a BACK 900 ms after
            // playerClosed is dropped, one at 1600 ms is passed on.
            if (System.currentTimeMillis() < sIgnoreBackUntil
                    && code == KeyEvent.KEYCODE_BACK) {
                return true;
            }

            // Confirming a row on key-up while channels are revealed and idle sets channelOpened,
            // which isPlayerMode takes as the player being up, so BACK handling and the resume
            // check keep the revealed pose.
            if ((code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER)
                    && event.getAction() == KeyEvent.ACTION_UP
                    && state.revealed && !state.animating) {
                state.channelOpened = true;
            }
            mark(event.getAction(), code);
            return target.dispatchKeyEvent(event);
        }

        @Override public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            mark(event.getAction(), event.getKeyCode());
            return target.dispatchKeyShortcutEvent(event);
        }

        /**
         * Touch counts on the first ACTION_DOWN seen while no input has been recorded, so the log
         * line appears once.
         */
        @Override public boolean dispatchTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !state.userInteracted) {
                Log.i(TAG, "user input touch");
                state.userInteracted = true;
            }
            return target.dispatchTouchEvent(ev);
        }

        @Override public boolean dispatchTrackballEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                state.userInteracted = true;
            }
            return target.dispatchTrackballEvent(ev);
        }

        /**
         * The remaining callbacks forward unchanged, so wrapping leaves menus, panels, focus and
         * action modes as they were.
         */
        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent ev) {
            return target.dispatchGenericMotionEvent(ev);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return target.dispatchPopulateAccessibilityEvent(event);
        }

        @Override public View onCreatePanelView(int featureId) {
            return target.onCreatePanelView(featureId);
        }
        @Override public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return target.onCreatePanelMenu(featureId, menu);
        }
        @Override public boolean onPreparePanel(int featureId, View v, Menu menu) {
            return target.onPreparePanel(featureId, v, menu);
        }
        @Override public boolean onMenuOpened(int featureId, Menu menu) {
            return target.onMenuOpened(featureId, menu);
        }
        @Override public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return target.onMenuItemSelected(featureId, item);
        }
        @Override public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            target.onWindowAttributesChanged(attrs);
        }
        @Override public void onContentChanged() {
            target.onContentChanged();
        }
        @Override public void onWindowFocusChanged(boolean hasFocus) {
            target.onWindowFocusChanged(hasFocus);
        }
        @Override public void onAttachedToWindow() { target.onAttachedToWindow(); }
        @Override public void onDetachedFromWindow() { target.onDetachedFromWindow(); }
        @Override public void onPanelClosed(int featureId, Menu menu) {
            target.onPanelClosed(featureId, menu);
        }
        @Override public boolean onSearchRequested() { return target.onSearchRequested(); }
        @Override public boolean onSearchRequested(SearchEvent event) {
            return target.onSearchRequested(event);
        }
        @Override public ActionMode onWindowStartingActionMode(ActionMode.Callback cb) {
            return target.onWindowStartingActionMode(cb);
        }
        @Override public ActionMode onWindowStartingActionMode(ActionMode.Callback cb, int type) {
            return target.onWindowStartingActionMode(cb, type);
        }
        @Override public void onActionModeStarted(ActionMode mode) {
            target.onActionModeStarted(mode);
        }
        @Override public void onActionModeFinished(ActionMode mode) {
            target.onActionModeFinished(mode);
        }
    }
    /**
     * When true, attach installs the input guard on every attached screen instead of only the TV
     * live screen.
     */
    private static final boolean KEY_GUARD = false;

    /** BACK is swallowed until this time. */
    private static volatile long sIgnoreBackUntil = 0;

    /** Animation duration in ms. */
    private static final long DURATION = 320;

    /**
     * CLASSIC_CATEGORY and CLASSIC_LIST_END place the two guides in the fixed layout set by
     * restoreOriginal; initCollapsed parks the channel guide at CLASSIC_CATEGORY, and reveal moves
     * it to PREVIEW_OPEN.
     */
    private static final float CLASSIC_CATEGORY = 0.23f;
    private static final float CLASSIC_LIST_END = 0.50f;
    private static final float PREVIEW_OPEN = 0.50f;
    // Live TV: kategorije na ~23% ekrana (~2/8)
    private static final float CATEGORY_PERCENT = 0.23f;
    // Movies/Series: category column percent.
    private static final float VOD_CATEGORY_PERCENT = 0.25f;

    /** Per-activity layout state. */
    static final class State {
        final boolean tv;
        final boolean vod;     // Movies/Series
        final Activity activity;
        final ViewGroup root;
        final View category;
        final View content;
        final View guide;
        final View channelGuide;
        /**
         * setGuidelinePercent looked up reflectively on each guide's own class; null when the
         * lookup fails or the guide is absent, and setGuidePercent then skips that guide.
         */
        final Method setPercent;
        final Method setChannelPercent;
        /**
         * Pixel sizes for the named dp values, computed once from the activity's density; at
         * density 2.0, dp12 is 24 and dp24 is 48.
         */
        final int dp1, dp4, dp8, dp10, dp12, dp14, dp24, dp48;
        /**
         * animated starts true and is cleared only by restoreOriginal; reveal, collapse, toggle,
         * resume, BackKey and FocusRestore do nothing while it is false.
         */
        boolean animated = true;
        /**
         * revealed holds the target pose and is set as soon as an animation starts; animating
         * stays true until RevealEnd or CollapseEnd runs, and reveal, collapse, toggle, resume and
         * animateRail return early while it is set.
         */
        boolean revealed;
        boolean animating;
        /**
         * percent and channelPercent mirror the last value pushed to each guide. animateGuide starts
         * from them, so every direct guide change must update them or the next animation jumps.
         */
        float percent = CATEGORY_PERCENT;
        float channelPercent = CLASSIC_CATEGORY;
        /**
         * Floating button made by makeToggle in attach; visible only in the revealed pose, hidden
         * while animating and in the collapsed or original layout.
         */
        TextView toggle;
        /** Set once real user input has been seen. */
        boolean userInteracted;
        /** Otvoren je player preko ove grid-e. */
        boolean channelOpened;
        /** Movies/Series: header views hidden while the content is revealed. */
        View logo, back, find;

        State(Activity activity, ViewGroup root, View category, View content,
              View guide, View channelGuide, boolean tv, boolean vod) {
            this.tv = tv;
            this.vod = vod;
            this.activity = activity;
            this.root = root;
            this.category = category;
            this.content = content;
            this.guide = guide;
            this.channelGuide = channelGuide;

            Method m1 = null;
            Method m2 = null;
            try {
                m1 = guide.getClass().getMethod(
                        "setGuidelinePercent", float.class);
            } catch (Exception ignored) {
            }

            // The channel guide is optional: movie and series screens pass null, leaving
            // setChannelPercent null.
            if (channelGuide != null) {
                try {
                    m2 = channelGuide.getClass().getMethod(
                            "setGuidelinePercent", float.class);
                } catch (Exception ignored) {
                }
            }

            setPercent = m1;
            setChannelPercent = m2;
            dp1 = dp(activity, 1);
            dp4 = dp(activity, 4);
            dp8 = dp(activity, 8);
            dp10 = dp(activity, 10);
            dp12 = dp(activity, 12);
            dp14 = dp(activity, 14);
            dp24 = dp(activity, 24);
            dp48 = dp(activity, 48);
        }
    }

    private LiveUi() {
    }

    /**
     * Meant to run from the Application before screens are created; a screen created earlier
     * misses onActivityCreated but still attaches on resume. Defaults are written only when a key
     * is absent, so stored choices survive.
     */
    public static void install(Application app) {
        SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!sp.contains("time_format")) {
            sp.edit().putInt("time_format", 1).apply();
            Log.i(TAG, "time_format default = 24h");
        }
        if (!sp.contains(LIVE_ANIM)) {
            sp.edit().putBoolean(LIVE_ANIM, true).apply();
            Log.i(TAG, "live_anim default = on");
        }
        app.registerActivityLifecycleCallbacks(new Lifecycle());
    }

    // --- animacija : settings toggle ----------------------------------

    /**
     * live_anim ON je default. Vraca false SAMO ako je korisnik iskljucio.
     */
    private static boolean animatedPref(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(LIVE_ANIM, true);
    }

    /** Etiketa za settings stavku. */
    public static String settingsLabel(Context c) {
        return "Animacija: " + (animatedPref(c) ? "Uključeno" : "Isključeno");
    }

    /** Ikonica za settings stavku — movie_icon (fallback image_languange). */
    public static int settingsIcon(Context c) {
        // Yields 0 when neither drawable name resolves, since getIdentifier returns 0 for unknown
        // names.
        int id = drawable(c, "movie_icon");
        return id != 0 ? id : drawable(c, "image_languange");
    }

    /**
     * Klik handler za settings stavku. Toggle-uje prefs, osveži listu i
     * pokaže toast.
     */
    public static View.OnClickListener settingsListener(Context c) {
        // The activity is resolved once here; when the context wraps no Activity, the click uses
        // the clicked view's context.
        return new SettingsClick(activityOf(c));
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears; stops with null at a non-wrapper, a
     * null base, or a wrapper that is its own base, which would otherwise loop forever.
     */
    private static Activity activityOf(Context c) {
        Context cur = c;
        while (cur instanceof ContextWrapper) {
            if (cur instanceof Activity) {
                return (Activity) cur;
            }
            Context base = ((ContextWrapper) cur).getBaseContext();
            if (base == null || base == cur) {
                break;
            }
            cur = base;
        }
        return null;
    }

    /**
     * Adapter of the settings list; refreshed by reflection after a toggle
     * so the label shows the new value.
     */
    private static Object sSettingsAdapter;
    /**
     * Called by the settings screen with its list adapter; only the last adapter passed is
     * refreshed.
     */
    public static void settingsAdapter(Object adapter) {
        sSettingsAdapter = adapter;
    }
    private static void refreshSettingsList() {
        Object ad = sSettingsAdapter;
        if (ad == null) return;
        // Tries each no-argument method name in order and stops at the first that invokes without
        // throwing; with no adapter, or when both fail, nothing is refreshed.
        for (String name : new String[]{"notifyDataSetChanged", "d"}) {
            try {
                Method m = ad.getClass().getMethod(name);
                m.setAccessible(true);
                m.invoke(ad);
                return;
            } catch (Throwable ignored) {
            }
        }
    }

    static final class SettingsClick implements View.OnClickListener {
        private final Activity activity;
        SettingsClick(Activity activity) { this.activity = activity; }
        /**
         * Flips the stored flag through setAnimated so every attached screen is re-posed, then
         * refreshes the list label and shows a toast; toast errors are swallowed and cannot undo
         * the flip.
         */
        @Override public void onClick(View v) {
            Context c = activity != null ? (Context) activity : v.getContext();
            setAnimated(c, !animatedPref(c));
            refreshSettingsList();
            try {
                Toast.makeText(c, settingsLabel(c), Toast.LENGTH_SHORT).show();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Uključuje/isključuje reveal animaciju. Kad se isključi, odmah se vraća
     * fiksni 2/8 layout. Kad se uključi, re-init animirane poze.
     */
    public static void setAnimated(Context context, boolean on) {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // animatedPref sees the new value right after.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(LIVE_ANIM, on).apply();

        // re-init svih poznatih state-ova u novom modu
        for (State s : new ArrayList<>(STATES.values())) {
            if (s == null || s.activity == null) {
                continue;
            }
            if (!on) {
                restoreOriginal(s);
            } else if (s.vod) {
                initVodOpen(s);
            } else {
                if (s.tv) {
                    installInputGuard(s.activity, s);
                }
                initCollapsed(s);
            }
        }
        Log.i(TAG, "live_anim = " + on);
    }

    /** Ignores BACK for 1.5 s after the player closes. */
    public static void playerClosed() {
        // Opens a 1.5 s window in which GuardCallback drops BACK; it only matters on windows
        // carrying the guard, which attach installs on the TV live screen.
        sIgnoreBackUntil = System.currentTimeMillis() + 1500;
        Log.i(TAG, "player closed: keep channel list on back");
    }

    public static void onCategorySelected(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        State s = STATES.get(activity);
        if (s == null || !s.animated || s.revealed || s.animating) {
            return;
        }
        // userInteracted is written only by GuardCallback and onItemClick, so on screens without
        // the guard this returns until a click inside recycler_category has been seen.
        if (!s.userInteracted) {
            Log.i(TAG, "ignore selection without user input ("
                    + activity.getClass().getSimpleName() + ")");
            return;
        }
        reveal(activity);
    }

    /**
     * Reveals the channels when the clicked item lies inside the
     * recycler_category tree.
     */
    public static void onItemClick(View itemView) {
        if (itemView == null) {
            return;
        }
        Context c = itemView.getContext();
        if (!(c instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) c;
        State s = STATES.get(activity);
        if (s == null || s.revealed || s.animating) {
            return;
        }
        // Walks from the clicked view up through at most 14 ancestors looking for
        // recycler_category; clicks elsewhere or deeper do nothing. A match counts as user input
        // before reveal, which still checks the animated flag.
        int categoriesId = id(activity, "recycler_category");
        View cur = itemView;
        int guard = 0;
        while (cur != null && guard++ < 14) {
            if (cur.getId() == categoriesId) {
                s.userInteracted = true;
                reveal(activity);
                return;
            }
            if (!(cur.getParent() instanceof View)) {
                return;
            }
            cur = (View) cur.getParent();
        }
    }

    // --- view probes --------------------------------------------------

    private static int id(Context c, String n) {
        return c.getResources()
                .getIdentifier(n, "id", c.getPackageName());
    }

    /**
     * Rounds dp to whole pixels: at density 1.5, dp(10) is 15 and dp(1) is round(1.5) = 2.
     */
    private static int dp(Context c, int value) {
        return Math.round(value * c.getResources()
                .getDisplayMetrics().density);
    }

    /** Reads a dimen resource (npr. _8sdp) in sp, or returns the fallback. */
    private static float textSize(Context c, String name, float fallback) {
        // Divides the resource's pixel size by scaledDensity to get sp: 24 px at 2.0 gives 12. An
        // unknown name resolves to id 0, whose lookup throws, and a zero size also returns the
        // fallback.
        try {
            int px = c.getResources().getDimensionPixelSize(
                    c.getResources().getIdentifier(
                            name, "dimen", c.getPackageName()));
            float sd = c.getResources()
                    .getDisplayMetrics().scaledDensity;
            if (px > 0 && sd > 0f) {
                return px / sd;
            }
        } catch (Throwable ignored) {
        }
        return fallback;
    }

    private static int drawable(Context c, String n) {
        return c.getResources().getIdentifier(
                n, "drawable", c.getPackageName());
    }

    // --- categories <-> content animation -----------------------------

    private static void setGuidePercent(State s, boolean second,
                                        float value) {
        // Picks the channel guide when second is true; a missing guide or setter, or a failed
        // reflective call, is ignored, and the mirrored percent is left for the caller to update.
        View guide = second ? s.channelGuide : s.guide;
        Method setter = second ? s.setChannelPercent : s.setPercent;
        if (guide == null || setter == null) {
            return;
        }

        try {
            setter.invoke(guide, value);
        } catch (Exception ignored) {
        }
    }

    private static void animateGuide(State s, boolean second,
                                     float to) {
        // Starts from the mirrored percent rather than reading the guide, and PercentUpdate writes
        // each frame back. Example: from 0.23 to 0 over 320 ms with deceleration, so most of the
        // move happens early.
        float from = second ? s.channelPercent : s.percent;
        ValueAnimator a = ValueAnimator.ofFloat(from, to);
        a.setDuration(DURATION);
        a.setInterpolator(new DecelerateInterpolator());
        a.addUpdateListener(new PercentUpdate(s, second));
        a.start();
    }

    private static void installInputGuard(Activity activity, State s) {
        Window window = activity.getWindow();
        Window.Callback cb = window.getCallback();
        // A window without a callback is skipped and an existing guard is never wrapped again, so
        // repeated attach or setAnimated calls leave one guard holding the first State passed.
        if (cb == null || cb instanceof GuardCallback) {
            return;
        }
        try {
            window.setCallback(new GuardCallback(cb, s));
            Log.i(TAG, "input guard installed on " + cb.getClass().getName());
        } catch (Exception e) {
            Log.i(TAG, "input guard failed " + e);
        }
    }

    // --- floating open/close toggle ------------------------------------

    @SuppressWarnings("unused")
    private static TextView makeToggle(State s) {
        // Builds the ☰ button hidden; the pose methods show it only when revealed, and a click
        // runs toggle.
        TextView btn = new TextView(s.activity);
        btn.setText("☰");
        btn.setTextSize(18);
        btn.setTextColor(0xFFFFFFFF);
        btn.setGravity(Gravity.CENTER);
        btn.setContentDescription("Kategorije");

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xF21A1512);
        bg.setCornerRadius(s.dp14);
        bg.setStroke(s.dp1, 0xFF3A2E23);
        btn.setBackground(bg);
        btn.setPadding(s.dp10, s.dp4, s.dp10, s.dp4);
        btn.setElevation(s.dp4);
        btn.setVisibility(View.GONE);
        btn.setId(View.generateViewId());

        // Prefers the window's decor view as parent so the button floats over the whole screen; if
        // that fails or is not a ViewGroup, the category's parent is used.
        ViewGroup holder = s.root;
        try {
            View dv = s.activity.getWindow().getDecorView();
            if (dv instanceof ViewGroup) {
                holder = (ViewGroup) dv;
            }
        } catch (Throwable ignored) {
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        holder.addView(btn, lp);

        // Placed after the next layout pass, when the divider's bottom and the label's size are
        // known.
        btn.post(new PlaceToggle(s));

        btn.setOnClickListener(new ToggleClick(s.activity));
        return btn;
    }

    // --- reveal/collapse animacija ------------------------------------

    private static void applyRevealed(State s) {
        // Jumps straight to the revealed pose without animation and clears animating: category
        // invisible at guide 0, channel guide at 0.5, and both mirrors updated so a later collapse
        // animates from here.
        s.animated = true;
        s.revealed = true;
        s.animating = false;
        s.category.setVisibility(View.INVISIBLE);
        s.category.setAlpha(0f);
        s.content.setVisibility(View.VISIBLE);
        s.content.setAlpha(1f);
        s.content.setTranslationX(0);
        setGuidePercent(s, false, 0f);
        setGuidePercent(s, true, PREVIEW_OPEN);
        s.percent = 0f;
        s.channelPercent = PREVIEW_OPEN;
        if (s.toggle != null) {
            s.toggle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Movie and series variant: the content column is left as is; the header is hidden at once and
     * the category guide drops to 0. The toggle is placed again because its spot depends on
     * txt_category.
     */
    private static void applyVodRevealed(State s) {
        s.animated = true;
        s.revealed = true;
        s.animating = false;
        hideVodHeader(s);
        s.category.setVisibility(View.INVISIBLE);
        s.category.setAlpha(0f);
        setGuidePercent(s, false, 0f);
        s.percent = 0f;
        if (s.toggle != null) {
            s.toggle.setVisibility(View.VISIBLE);
            s.toggle.post(new PlaceToggle(s));
        }
    }

    /**
     * Starting pose of live screens: content hidden and transparent, categories fully shown at
     * 0.23 with the channel guide on the same 0.23, and revealed cleared so the next category
     * choice animates.
     */
    private static void initCollapsed(State s) {
        s.animated = true;
        s.revealed = false;
        s.animating = false;
        s.content.setVisibility(View.INVISIBLE);
        s.content.setAlpha(0f);
        s.content.setTranslationX(0);
        s.category.setVisibility(View.VISIBLE);
        s.category.setAlpha(1f);
        s.category.setTranslationX(0);
        setGuidePercent(s, false, CATEGORY_PERCENT);
        setGuidePercent(s, true, CLASSIC_CATEGORY);
        s.percent = CATEGORY_PERCENT;
        s.channelPercent = CLASSIC_CATEGORY;
        if (s.toggle != null) {
            s.toggle.setVisibility(View.GONE);
        }
    }

    /**
     * Starting pose for movies and series: header and categories shown, category guide at 0.25;
     * the content column is not touched in this mode.
     */
    private static void initVodOpen(State s) {
        showVodHeader(s);
        s.animated = true;
        s.revealed = false;
        s.animating = false;
        s.category.setVisibility(View.VISIBLE);
        s.category.setAlpha(1f);
        s.category.setTranslationX(0);
        setGuidePercent(s, false, VOD_CATEGORY_PERCENT);
        s.percent = VOD_CATEGORY_PERCENT;
        if (s.toggle != null) {
            s.toggle.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the three header views only for movie and series states; for live states or null,
     * the loops in show, fade and hide run zero times.
     */
    private static View[] vodHeader(State s) {
        if (s != null && s.vod) {
            return new View[]{s.logo, s.back, s.find};
        }
        return new View[0];
    }

    private static void showVodHeader(State s) {
        for (View v : vodHeader(s)) {
            if (v != null) {
                // Cancelling first stops a fade from fadeVodHeader that could finish later and set
                // alpha back to 0.
                v.animate().cancel();
                v.setVisibility(View.VISIBLE);
                v.setAlpha(1f);
            }
        }
    }

    private static void fadeVodHeader(State s) {
        for (View v : vodHeader(s)) {
            if (v != null) {
                // Fades alpha only and leaves visibility as is; RevealEnd later calls
                // hideVodHeader to make the views INVISIBLE.
                v.animate()
                        .alpha(0f)
                        .setDuration(DURATION)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            }
        }
    }

    private static void hideVodHeader(State s) {
        for (View v : vodHeader(s)) {
            if (v != null) {
                v.animate().cancel();
                v.setAlpha(0f);
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Puts back the fixed layout: both columns visible and opaque at the CLASSIC guide positions,
     * or the single 0.25 guide for movies and series. Clearing animated leaves reveal, collapse,
     * toggle, resume and BACK handling inert until setAnimated(true) re-initialises the state.
     */
    static void restoreOriginal(State s) {
        showVodHeader(s);
        s.animated = false;
        s.revealed = false;
        s.animating = false;
        // Cancelling drops a pending RevealEnd or CollapseEnd, since end actions run only when an
        // animation ends normally; animating is reset directly above so it does not stay stuck at
        // true.
        s.category.animate().cancel();
        s.content.animate().cancel();
        s.category.setVisibility(View.VISIBLE);
        s.category.setAlpha(1f);
        s.category.setTranslationX(0);
        s.content.setVisibility(View.VISIBLE);
        s.content.setAlpha(1f);
        s.content.setTranslationX(0);
        if (s.vod) {
            setGuidePercent(s, false, VOD_CATEGORY_PERCENT);
            s.percent = VOD_CATEGORY_PERCENT;
        } else {
            setGuidePercent(s, false, CLASSIC_CATEGORY);
            setGuidePercent(s, true, CLASSIC_LIST_END);
            s.percent = CLASSIC_CATEGORY;
            s.channelPercent = CLASSIC_LIST_END;
        }
        if (s.toggle != null) {
            s.toggle.setVisibility(View.GONE);
        }
    }

    /**
     * Re-applies the stored pose on each resume so the views match revealed; skipped during an
     * animation, whose end runnable sets the final state, and in the original layout.
     */
    private static void resume(Activity activity) {
        State s = STATES.get(activity);
        if (s == null || !s.animated || s.animating) {
            return;
        }
        if (s.vod) {
            if (s.revealed) {
                applyVodRevealed(s);
            } else {
                initVodOpen(s);
            }
            return;
        }
        if (s.revealed) {
            applyRevealed(s);
        } else {
            initCollapsed(s);
        }
    }

    /**
     * Sets revealed and animating before anything animates, so further calls during the 320 ms
     * return at the guard; the category animation's RevealEnd clears animating.
     */
    private static void reveal(Activity activity) {
        State s = STATES.get(activity);
        if (s == null || !s.animated || s.revealed || s.animating) {
            return;
        }
        s.revealed = true;
        s.animating = true;
        if (s.toggle != null) {
            s.toggle.setVisibility(View.GONE);
        }
        if (s.vod) {
            // Movies and series only shrink the category guide to 0 and fade the category column
            // 12 dp left; the content column stays visible throughout.
            fadeVodHeader(s);
            animateGuide(s, false, 0f);
            s.category.animate()
                    .alpha(0f)
                    .translationX(-s.dp12)
                    .setDuration(DURATION)
                    .setInterpolator(new DecelerateInterpolator())
                    .withEndAction(new RevealEnd(s))
                    .start();
            Log.i(TAG, "vod: category grid hidden, content expanded");
            return;
        }
        // Content starts visible but transparent and 24 dp left, then slides to 0 as it fades in,
        // while the category moves left by 35% of its width: a 400 px column ends 140 px left and
        // transparent. Both guides animate in parallel.
        s.content.setVisibility(View.VISIBLE);
        s.content.setAlpha(0f);
        s.content.setTranslationX(-s.dp24);
        animateGuide(s, false, 0f);
        animateGuide(s, true, PREVIEW_OPEN);
        s.category.animate()
                .alpha(0f)
                .translationX(-s.category.getWidth() * 0.35f)
                .setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator(1.6f))
                .withEndAction(new RevealEnd(s))
                .start();
        s.content.animate()
                .alpha(1f)
                .translationX(0f)
                .setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator(1.6f))
                .start();
        Log.i(TAG, "reveal channels, collapse categories");
    }

    /**
     * Mirror of reveal: clears revealed and channelOpened first and starts the category from alpha
     * 0 and 12 dp left so it slides back in; CollapseEnd clears animating and, on live screens,
     * hides the content.
     */
    private static void collapse(Activity activity) {
        State s = STATES.get(activity);
        if (s == null || !s.animated || !s.revealed || s.animating) {
            return;
        }
        s.revealed = false;
        s.channelOpened = false;
        s.animating = true;
        s.category.setVisibility(View.VISIBLE);
        s.category.setAlpha(0f);
        s.category.setTranslationX(-s.dp12);
        if (s.toggle != null) {
            s.toggle.setVisibility(View.GONE);
        }
        if (s.vod) {
            showVodHeader(s);
            animateGuide(s, false, VOD_CATEGORY_PERCENT);
            s.category.animate()
                    .alpha(1f)
                    .translationX(0f)
                    .setDuration(DURATION)
                    .setInterpolator(new DecelerateInterpolator())
                    .withEndAction(new CollapseEnd(s))
                    .start();
            Log.i(TAG, "vod: categories back");
            return;
        }
        animateGuide(s, false, CATEGORY_PERCENT);
        animateGuide(s, true, CLASSIC_CATEGORY);
        s.category.animate()
                .alpha(1f)
                .translationX(0f)
                .setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator(1.6f))
                .withEndAction(new CollapseEnd(s))
                .start();
        // Live content only fades here; CollapseEnd makes it INVISIBLE once the category animation
        // ends.
        s.content.animate()
                .alpha(0f)
                .setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator(1.6f))
                .start();
        Log.i(TAG, "collapse categories, hide channels");
    }

    /**
     * Runs from the floating button: collapse when revealed, reveal otherwise; ignored while
     * animating or in the original layout, and unlike onCategorySelected it needs no
     * userInteracted.
     */
    private static void toggle(Activity activity) {
        State s = STATES.get(activity);
        if (s == null || !s.animated || s.animating) {
            return;
        }
        if (s.revealed) {
            collapse(activity);
        } else {
            reveal(activity);
        }
    }

    // --- vertical column: [logo] big list below -----------------------

    static final WeakHashMap<Activity, State> STATES =
            new WeakHashMap<>();
    /**
     * Weak keys let a dropped activity's entries be collected, and onActivityDestroyed removes
     * them explicitly; STATES is package-visible for FocusRestore. ROWS keeps each settings row,
     * POLLS the repeating runnable to cancel on pause or destroy.
     */
    private static final WeakHashMap<Activity, Row> ROWS =
            new WeakHashMap<>();
    private static final WeakHashMap<Activity, Runnable> POLLS =
            new WeakHashMap<>();
    /**
     * Polls, delayed focus requests and KeepChannels steps are posted here, so they touch views
     * and State on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    // --- Settings: jednolinijski red "[ikona] naslov [switch]" ----------

    private static final class Row {
        final LinearLayout root;
        final Switch toggle;
        /**
         * The listener is kept so attachSettings can detach it while syncing the switch and attach
         * it again afterwards.
         */
        final CompoundButton.OnCheckedChangeListener listener;
        Row(LinearLayout root, Switch toggle,
            CompoundButton.OnCheckedChangeListener listener) {
            this.root = root;
            this.toggle = toggle;
            this.listener = listener;
        }
    }

    /**
     * Receives every activity in the process; attach returns early for all but the named screens.
     */
    private static final class Lifecycle
            implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle b) {
            // Often returns early, since the content view may not be set yet; onActivityResumed
            // attaches again when no State exists.
            attach(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (!STATES.containsKey(activity)) {
                attach(activity);
            }
            resume(activity);
            State s = STATES.get(activity);
            // A live screen resumed with channels revealed and no player detected goes back to the
            // fixed layout, which clears animated until setAnimated(true) runs. channelOpened or a
            // large video view keeps the revealed pose.
            if (s != null && s.animated && !s.vod && s.revealed && !isPlayerMode(activity)) {
                Log.i(TAG, "resume -> restore original layout");
                s.revealed = false;
                s.channelOpened = false;
                restoreOriginal(s);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Only the settings poll stops on pause; the focus and player-bar polls keep running
            // and end themselves once the activity finishes or its State is replaced or removed.
            Runnable poll = POLLS.remove(activity);
            if (poll != null) {
                MAIN.removeCallbacks(poll);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle out) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removing the State also ends the self-rescheduling polls, which compare STATES.get
            // with their own State on each tick.
            STATES.remove(activity);
            ROWS.remove(activity);
            Runnable poll = POLLS.remove(activity);
            if (poll != null) {
                MAIN.removeCallbacks(poll);
            }
        }
    }

    // --- shared widgets across LiveTV and mobile movie/series tabs ---

    private static void attach(Activity activity) {
        String name = activity.getClass().getName();
        if (SETTINGS.equals(name)) {
            attachSettings(activity);
            return;
        }
        boolean tv = LIVE_TV.equals(name);
        boolean vod = MOVIE.equals(name) || SERIES.equals(name);
        if (!tv && !vod && !LIVE_MOBILE.equals(name)) {
            return;
        }
        // Views are found by resource name in the app package; movies and series use recycler_vod
        // as content and have no channel guide.
        View category = activity.findViewById(id(activity, "recycler_category"));
        View content = activity.findViewById(id(activity, vod ? "recycler_vod" : "recycler_channel"));
        View guide = activity.findViewById(id(activity, "guideline_category"));
        View channelGuide = vod ? null : activity.findViewById(id(activity, "guideline_channel"));
        // Before the content view is set the screen's views are not there yet; resume attaches
        // again.
        if (category == null || content == null || guide == null
                || !(category.getParent() instanceof ViewGroup)) {
            return;
        }
        // The category's parent becomes root, the fallback parent for the toggle.
        State s = new State(activity, (ViewGroup) category.getParent(), category, content,
                guide, channelGuide, tv, vod);
        if (vod) {
            s.logo = activity.findViewById(id(activity, "image_home_logo"));
            s.back = activity.findViewById(id(activity, "btn_back"));
            s.find = activity.findViewById(id(activity, "btn_search"));
        }
        // Stored before the guard, button and polls are set up, since they look the State up
        // through STATES.
        STATES.put(activity, s);
        if (KEY_GUARD || tv) {
            installInputGuard(activity, s);
        }
        s.toggle = makeToggle(s);
        final BackKey back = new BackKey(s);
        // setOnKeyListener replaces any listener the view already had, here and for each focused
        // descendant below.
        content.setOnKeyListener(back);
        // BACK goes to the focused row, so every view that takes focus in the content gets it too.
        content.getViewTreeObserver().addOnGlobalFocusChangeListener(
                new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // Walks from the new focus up its ancestors; a null newFocus skips the loop. Views
                // that later leave content keep the listener, and BackKey still acts only while
                // revealed.
                for (View v = newFocus; v != null;
                        v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    if (v == s.content) {
                        newFocus.setOnKeyListener(back);
                        return;
                    }
                }
            }
        });
        // Live screens only: the TV one slides the rail with focus, and both watch the player bar
        // and restore the layout when the window regains focus.
        if (!vod) {
            if (tv) {
                watchFocus(activity, s);
            }
            watchPlayerBar(activity, s);
            activity.getWindow().getDecorView().getViewTreeObserver()
                    .addOnWindowFocusChangeListener(new FocusRestore(activity));
        }
        // The stored flag picks the start: the fixed layout when off, otherwise the animated
        // starting pose for the screen type.
        if (!animatedPref(activity)) {
            restoreOriginal(s);
        } else if (vod) {
            initVodOpen(s);
        } else {
            initCollapsed(s);
        }
        Log.i(TAG, "attached " + activity.getClass().getSimpleName());
    }

    /**
     * Runs on each create of the settings screen; a new row is made when none exists or the old
     * one is not attached to this decor, and each new row starts its own poll.
     */
    private static void attachSettings(Activity activity) {
        ViewGroup decor;
        try {
            decor = (ViewGroup) activity.getWindow().getDecorView();
        } catch (Throwable e) {
            return;
        }

        Row row = ROWS.get(activity);
        if (row == null || row.root.getParent() != decor) {
            row = makeSettingsRow(activity);
            ROWS.put(activity, row);

            int w = dp(activity, 300);
            int h = dp(activity, 60);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
            lp.gravity = Gravity.TOP | Gravity.START;
            decor.addView(row.root, lp);

            startPoll(activity, row);
        }

        // Removing the listener while syncing stops setChecked from calling setAnimated and
        // re-posing every screen.
        row.toggle.setOnCheckedChangeListener(null);
        row.toggle.setChecked(animatedPref(activity));
        row.toggle.setOnCheckedChangeListener(row.listener);
    }

    private static Row makeSettingsRow(final Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);

        int hitDrawable = drawable(activity, "home_item_bg");
        if (hitDrawable != 0) {
            root.setBackgroundResource(hitDrawable);
        } else {
            GradientDrawable fallback = new GradientDrawable();
            fallback.setColor(0xF21A1512);
            fallback.setCornerRadius(dp(activity, 14));
            fallback.setStroke(dp(activity, 1), 0xFF3A2E23);
            root.setBackground(fallback);
        }

        // ikonica + naslov + switch
        int pad = dp(activity, 10);
        root.setPadding(pad, pad, pad, pad);
        root.setElevation(dp(activity, 0));

        ImageView icon = new ImageView(activity);
        int iconRes = drawable(activity, "movie_icon");
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
            icon.setColorFilter(0xFFFFFFFF);
        }
        LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(
                dp(activity, 16), dp(activity, 16));
        ilp.rightMargin = dp(activity, 7);

        TextView label = new TextView(activity);
        label.setText("Animacija");
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(textSize(activity, "_8sdp", 16));
        label.setSingleLine(true);
        label.setTypeface(Typeface.DEFAULT);

        // Zero width with weight 1 lets the label fill the space left between icon and switch.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        llp.leftMargin = dp(activity, 2);

        Switch toggle = new Switch(activity);
        toggle.setChecked(animatedPref(activity));
        toggle.setContentDescription("Animacija kanala");
        toggle.setScaleX(0.85f);
        toggle.setScaleY(0.85f);

        CompoundButton.OnCheckedChangeListener l =
                new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                setAnimated(activity, checked);
            }
        };
        toggle.setOnCheckedChangeListener(l);

        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.rightMargin = dp(activity, 2);

        root.addView(icon, ilp);
        root.addView(label, llp);
        root.addView(toggle, tlp);
        return new Row(root, toggle, l);
    }

    /** Shows the settings row only while recycler_setting is visible. */
    private static void startPoll(final Activity activity, final Row row) {
        // Every 300 ms shows the row only while recycler_setting is on screen and places it over
        // the grid; it reposts itself until pause or destroy removes it through the reference kept
        // in POLLS.
        Runnable poll = new Runnable() {
            @Override
            public void run() {
                View list = activity.findViewById(id(activity, "recycler_setting"));
                boolean shown = list != null && list.isShown();
                row.root.setVisibility(shown ? View.VISIBLE : View.GONE);
                if (shown) {
                    placeSettingsRow(activity, row, (ViewGroup) list);
                }
                MAIN.postDelayed(this, 300);
            }
        };
        POLLS.put(activity, poll);
        MAIN.post(poll);
    }

    /**
     * Places the row in the free cells after the last grid row, or in the
     * bottom right corner of the grid when no cell is free.
     */
    private static void placeSettingsRow(Activity activity, Row row, ViewGroup grid) {
        try {
            // Needs a laid-out grid with a sized first cell; the cell size comes from that first
            // child and is applied to every cell.
            if (grid.getChildCount() == 0 || grid.getWidth() <= 0) {
                return;
            }
            View first = grid.getChildAt(0);
            int cellW = first.getWidth();
            int cellH = first.getHeight();
            if (cellW <= 0 || cellH <= 0) {
                return;
            }
            // Columns is grid width over cell width, at least 1. Rows are found by child tops: a
            // larger top starts a new row, an equal one adds to it. Example: width 1000 and cell
            // 240 give 4 columns; 9 children in rows of 4, 4, 1 leave lastRowCount 1 and 3 free.
            int columns = Math.max(1, grid.getWidth() / cellW);
            int lastTop = -1;
            int lastRowCount = 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                View child = grid.getChildAt(i);
                if (child.getTop() > lastTop) {
                    lastTop = child.getTop();
                    lastRowCount = 1;
                } else if (child.getTop() == lastTop) {
                    lastRowCount++;
                }
            }
            int free = columns - lastRowCount;
            int[] gridLoc = new int[2];
            int[] decorLoc = new int[2];
            grid.getLocationInWindow(gridLoc);
            activity.getWindow().getDecorView().getLocationInWindow(decorLoc);
            // The grid position is made relative to the decor view, because the row is a direct
            // child of the decor and setX and setY are in its coordinates.
            int gridX = gridLoc[0] - decorLoc[0];
            int gridY = gridLoc[1] - decorLoc[1];
            ViewGroup.LayoutParams lp = row.root.getLayoutParams();
            // Two or more free cells: the row spans two cells, or fewer with a single column,
            // minus a 6 dp inset, right after the last child; with 240 px cells at density 2 that
            // is 480 - 12 = 468 px. One free cell: one cell wide. None: a 320 x 56 dp box 10 dp
            // inside the grid's bottom right.
            if (free >= 2) {
                lp.width = Math.min(free, Math.min(2, columns)) * cellW - dp(activity, 6);
                lp.height = cellH - dp(activity, 6);
                row.root.setX(gridX + first.getLeft() + lastRowCount * cellW + dp(activity, 3));
                row.root.setY(gridY + lastTop + dp(activity, 3));
            } else if (free == 1) {
                lp.width = cellW - dp(activity, 6);
                lp.height = cellH - dp(activity, 6);
                row.root.setX(gridX + first.getLeft() + lastRowCount * cellW + dp(activity, 3));
                row.root.setY(gridY + lastTop + dp(activity, 3));
            } else {
                lp.width = dp(activity, 320);
                lp.height = dp(activity, 56);
                row.root.setX(gridX + grid.getWidth() - lp.width - dp(activity, 10));
                row.root.setY(gridY + grid.getHeight() - lp.height - dp(activity, 10));
            }
            row.root.requestLayout();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Decides in order: channelOpened says yes; a shown channel list says no; then any window
     * root, then this decor, with a shown SurfaceView or TextureView of at least 70% width and 50%
     * height, or a shown ly_surface or player_view at least 90% wide. Any exception answers false.
     */
    private static boolean isPlayerMode(Activity a) {
        try {
            DisplayMetrics d = a.getResources().getDisplayMetrics();
            int sw = d.widthPixels;
            int sh = d.heightPixels;

            // channel je upravo otvoren
            State s = STATES.get(a);
            if (s != null && s.channelOpened) {
                return true;
            }

            // Lista kanala je vidljiva? Tada ne trazimo player.
            View list = a.findViewById(id(a, "recycler_channel"));
            if (s != null && list != null && list.isShown()) {
                return false;
            }

            // Ako postoji prozor sa velikim SurfaceView/TextureView-om ili
            // sirokim ly_surface, tretiramo ga kao player.
            int lySurface = id(a, "ly_surface");
            // On a 1920 px wide display wideMin is 1728, so a 1700 px ly_surface does not count.
            int wideMin = (int) (sw * 0.90f);

            // 1) Sistem window view-i, van Activity hijerarhije.
            try {
                // Reads the process-wide list of window root views by reflection on the platform's
                // WindowManagerGlobal, which covers windows outside this activity's decor; if that
                // access fails, the decor checks below still run.
                Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
                Object instance = wmg.getMethod("getInstance").invoke(null);
                Field roots = wmg.getDeclaredField("mViews");
                roots.setAccessible(true);
                Object value = roots.get(instance);
                if (value instanceof List) {
                    List<?> views = (List<?>) value;
                    for (int i = 0; i < views.size(); i++) {
                        Object rootObj = views.get(i);
                        if (rootObj instanceof View) {
                            View root = (View) rootObj;
                            if (hasBigVideo(root, sw, sh, 0)
                                    || hasWideView(root, lySurface, wideMin, 0)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
            }

            // 2) Decor subtree aktivnosti.
            View decor = a.getWindow().getDecorView();
            if (hasBigVideo(decor, sw, sh, 0)) {
                return true;
            }
            if (hasWideView(decor, id(a, "ly_surface"), wideMin, 0)) {
                return true;
            }

            // 3) Plejer view ID fallback
            return hasWideView(decor, id(a, "player_view"), wideMin, 0);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Depth-first search for a shown view with the given id and at least minWidth; hidden subtrees
     * are pruned, the search stops below depth 16, and id 0 from an unknown name yields false.
     */
    private static boolean hasWideView(View v, int targetId,
                                       int minWidth, int depth) {
        if (v == null || depth > 16 || targetId == 0 || !v.isShown()) {
            return false;
        }
        if (v.getId() == targetId && v.getWidth() >= minWidth) {
            return true;
        }
        if (!(v instanceof ViewGroup)) {
            return false;
        }
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (hasWideView(g.getChildAt(i), targetId, minWidth, depth + 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a one-line summary of surface, channel list and button bar for the BACK log; each
     * part reads null when its view is not found.
     */
    private static String probe(Activity a) {
        View surface = a.findViewById(id(a, "ly_surface"));
        View list = a.findViewById(id(a, "recycler_channel"));
        View buttons = a.findViewById(id(a, "ly_buttons"));
        String s = "surface=" + (surface == null ? "null"
                : surface.isShown() + " "
                + surface.getWidth() + "x" + surface.getHeight());
        s += " list=" + (list == null ? "null"
                : list.isShown() + "/focus=" + list.hasFocus());
        s += " buttons=" + (buttons == null ? "null"
                : String.valueOf(buttons.isShown()));
        return s;
    }

    /** Hides the player's button bars. */
    private static void hidePlayerButtons(Activity a) {
        int[] ids = {
            id(a, "ly_buttons"),
            id(a, "ly_lock"),
            id(a, "ly_epg"),
            id(a, "ly_actions")
        };
        for (int vid : ids) {
            View v = a.findViewById(vid);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Example on 1920 x 1080: a video view needs width at least 1344 and height at least 540.
     * Hidden subtrees are pruned and the search stops below depth 14.
     */
    private static boolean hasBigVideo(View v, int sw, int sh,
                                       int depth) {
        if (v == null || depth > 14 || !v.isShown()) {
            return false;
        }
        if ((v instanceof SurfaceView || v instanceof TextureView)
                && v.getWidth() >= sw * 0.70f
                && v.getHeight() >= sh * 0.50f) {
            return true;
        }
        if (!(v instanceof ViewGroup)) {
            return false;
        }
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (hasBigVideo(g.getChildAt(i), sw, sh, depth + 1)) {
                return true;
            }
        }
        return false;
    }

    // --- dodatni player overlay window fallback -----------------------

    private static boolean closePlayerWindow(Activity activity) {
        try {
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            Object instance = wmg.getMethod("getInstance").invoke(null);
            Field roots = wmg.getDeclaredField("mViews");
            roots.setAccessible(true);
            Object value = roots.get(instance);
            if (!(value instanceof List)) {
                return false;
            }

            DisplayMetrics d = activity.getResources().getDisplayMetrics();
            int sw = d.widthPixels;
            int sh = d.heightPixels;
            int lySurface = id(activity, "ly_surface");
            int wideMin = (int) (sw * 0.90f);
            View decor = activity.getWindow().getDecorView();

            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object rootObj = list.get(i);
                if (!(rootObj instanceof View)) {
                    continue;
                }
                View root = (View) rootObj;
                if (root == decor) {
                    continue;
                }
                if (hasBigVideo(root, sw, sh, 0)
                        || hasWideView(root, lySurface, wideMin, 0)) {
                    long now = SystemClock.uptimeMillis();
                    root.dispatchKeyEvent(new KeyEvent(now, now,
                            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                    root.dispatchKeyEvent(new KeyEvent(now, now + 1,
                            KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                    Log.i(TAG, "back sent to player window");
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    // --- animate only the side rail -----------------------------------

    private static void animateRail(State s, boolean outside) {
        View rail = s.category;
        // A running reveal or collapse owns the rail: animating it here would cancel that
        // animation's end action, which clears s.animating. With the animation off the rail stays.
        if (rail == null || !s.animated || s.animating) {
            return;
        }
        // Outside slides the rail left by 60% of its width and fades it out: a 300 px rail goes to
        // -180 px. Inside brings it back to 0 and opaque.
        float xTarget = outside
                ? -rail.getWidth() * 0.60f
                : 0f;
        float aTarget = outside ? 0f : 1f;
        // Within 1 px and 0.02 alpha of the target nothing starts; otherwise each 200 ms
        // watchFocus tick would begin a fresh animation toward a target already reached.
        if (Math.abs(rail.getTranslationX() - xTarget) < 1f
                && Math.abs(rail.getAlpha() - aTarget) < 0.02f) {
            return;
        }
        rail.animate()
                .translationX(xTarget)
                .alpha(aTarget)
                .setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Gives focus to the first visible child that takes it, skipping index 0 when there are
     * several; if none does, or the list is not a ViewGroup, the list itself is focused.
     */
    private static final class Focus implements Runnable {
        private final View list;
        Focus(View v) { list = v; }
        @Override public void run() {
            // Preskoci prvi child kad ih ima vise.
            try {
                ViewGroup vg = (ViewGroup) list;
                int n = vg.getChildCount();
                for (int i = (n > 1 ? 1 : 0); i < n; i++) {
                    View c = vg.getChildAt(i);
                    if (c == null) {
                        continue;
                    }
                    if (c.getVisibility() != View.VISIBLE) {
                        continue;
                    }
                    if (c.requestFocus()) {
                        return;
                    }
                }
            } catch (Throwable ignored) {
            }
            list.requestFocus();
        }
    }

    /**
     * Every 200 ms slides the category rail out while focus is inside the content and back when it
     * leaves; stops once the activity finishes or STATES no longer maps it to this State.
     */
    private static void watchFocus(final Activity activity, final State s) {
        MAIN.postDelayed(new Runnable() {
            @Override public void run() {
                if (activity == null || activity.isFinishing()
                        || STATES.get(activity) != s) {
                    return;
                }
                animateRail(s, isInside(activity, s.content));
                MAIN.postDelayed(this, 200);
            }
        }, 200);
    }

    /**
     * Every 300 ms a shown ly_buttons sets channelOpened, which makes isPlayerMode report the
     * player; collapse, the resume and refocus restores and KeepChannels clear it.
     */
    private static void watchPlayerBar(final Activity activity, final State s) {
        MAIN.postDelayed(new Runnable() {
            @Override public void run() {
                if (activity == null || activity.isFinishing()
                        || STATES.get(activity) != s) {
                    return;
                }
                View buttons = activity.findViewById(
                        id(activity, "ly_buttons"));
                if (buttons != null && buttons.isShown()) {
                    sPlayerBarSeenAt = System.currentTimeMillis();
                    s.channelOpened = true;
                }
                MAIN.postDelayed(this, 300);
            }
        }, 300);
    }

    /**
     * True when the current focus is target or one of its first 16 ancestors; no focus gives
     * false.
     */
    private static boolean isInside(Activity a, View target) {
        if (target == null) {
            return false;
        }
        View cur = null;
        try {
            cur = a.getCurrentFocus();
        } catch (Throwable ignored) {
        }
        int guard = 0;
        while (cur != null && guard++ < 16) {
            if (cur == target) {
                return true;
            }
            if (!(cur.getParent() instanceof View)) {
                break;
            }
            cur = (View) cur.getParent();
        }
        return false;
    }

    // --- focus restoration after collapse/split changes---------------

    private static boolean isInListFocus(Activity a, State s) {
        View cur = null;
        try {
            cur = a.getCurrentFocus();
        } catch (Throwable ignored) {
        }
        if (cur == null) {
            return true;
        }
        int guard = 0;
        while (cur != null && guard++ < 16) {
            if (cur == s.content || cur == s.category
                    || cur == s.toggle) {
                return true;
            }
            if (!(cur.getParent() instanceof View)) {
                break;
            }
            cur = (View) cur.getParent();
        }
        return false;
    }

    private static void focusView(View v) {
        if (v == null) {
            return;
        }
        v.postDelayed(new Focus(v), 120);
    }

    /**
     * Runs Focus on the named list 400 ms later; nothing happens when the id is not found.
     */
    private static void focusList(Activity a, String idName) {
        View list = a.findViewById(id(a, idName));
        if (list == null) {
            return;
        }
        list.postDelayed(new Focus(list), 400);
    }

    private static final class BackKey
            implements View.OnKeyListener {

        private final State s;
        BackKey(State state) {
            s = state;
        }
        /**
         * Acts only on BACK while animated and revealed; any other key or state passes on to the
         * view and activity.
         */
        @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode != KeyEvent.KEYCODE_BACK
                    || !s.animated || !s.revealed) {
                return false;
            }
            Log.i(TAG, "back key probe " + probe(s.activity));

            // Without a player, both halves of BACK are consumed and the up half collapses, so the
            // press returns to categories instead of leaving the screen.
            if (!isPlayerMode(s.activity)) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    collapse(s.activity);
                }
                return true;
            }
            // If the player is visible, do not swallow BACK. Only restore
            // the channel row after the player consumes the key.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Queued 500 ms after the key-up so the player handles BACK first;
                // sKeepChannelsUntil is set for 8 s ahead.
                Log.i(TAG, "back key in player -> keep channels");
                sKeepChannelsUntil = System.currentTimeMillis() + 8000;
                MAIN.postDelayed(new KeepChannels(s.activity, 0), 500);
            }
            return false;
        }
    }

    private static final class KeepChannels implements Runnable {

        private final Activity activity;
        private final int attempt;

        KeepChannels(Activity act, int n) {
            activity = act;
            attempt = n;
        }

        @Override
        public void run() {
            State s = STATES.get(activity);
            if (s == null || !s.animated || s.vod) {
                return;
            }
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Steps 0 to 2 only reschedule; step 3 runs about 1.7 s after BACK (500 ms plus three
            // 400 ms waits), clears channelOpened, snaps to the revealed pose and focuses the
            // channel list 400 ms later. Each step quits if the state is gone, animation is off,
            // the screen is movies or series, or the activity is finishing.
            if (attempt >= 3) {
                s.channelOpened = false;
                applyRevealed(s);
                focusList(activity, "recycler_channel");
                return;
            }
            MAIN.postDelayed(new KeepChannels(activity, attempt + 1), 400);
        }
    }

    private static final class RestoreChannels implements Runnable {
        private final State s;
        RestoreChannels(State state) { s = state; }

        @Override
        public void run() {
            Activity a = s.activity;
            if (a == null || a.isFinishing()) {
                return;
            }
            if (s.vod) {
                return;
            }
            if (!s.animated) {
                return;
            }
            View content = s.content;
            if (content == null) {
                return;
            }

            sKeepChannelsUntil = 0;
            s.channelOpened = false;
            sPlayerBarSeenAt = 0;
            // Prosto pokaži listu i ostavi je bez custom animacije.
            applyRevealed(s);
            content.setX(0);
            content.requestLayout();

            focusList(a, "recycler_channel");
            MAIN.postDelayed(new Runnable() {
                @Override public void run() {
                    if (s.activity == null || s.activity.isFinishing()) {
                        return;
                    }
                    if (!s.revealed) {
                        return;
                    }
                    // Second pass after the layout settles.
                    applyRevealed(s);
                    s.content.setX(0);
                    focusList(s.activity, "recycler_channel");
                }
            }, 350);
            Log.i(TAG, "restored channels after player");
        }
    }

    private static final class BackToGrid implements Runnable {

        private final Activity activity;

        BackToGrid(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            State s = STATES.get(activity);
            if (s == null || !s.animated) {
                return;
            }
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (isPlayerMode(activity)) {
                return;
            }
            if (s.revealed) {
                if (s.vod) {
                    applyVodRevealed(s);
                }
                focusView(s.content);
            }
        }
    }

    private static final class PercentUpdate
            implements ValueAnimator.AnimatorUpdateListener {
        private final boolean second;
        private final State s;

        PercentUpdate(State s, boolean second) {
            this.second = second;
            this.s = s;
        }

        @Override public void onAnimationUpdate(ValueAnimator a) {
            // Writes the mirror before the guide, so percent and channelPercent hold the last
            // value sent, which the next animateGuide starts from.
            float p = (Float) a.getAnimatedValue();
            if (second) {
                s.channelPercent = p;
            } else {
                s.percent = p;
            }
            setGuidePercent(s, second, p);
        }
    }

    /** Positions the floating toggle below horizontal_divider. */
    private static final class PlaceToggle implements Runnable {
        private final State s;
        PlaceToggle(State s) { this.s = s; }
        /**
         * attempts lives on the instance and retries repost this same instance, so each posted
         * PlaceToggle gets at most six extra tries 120 ms apart.
         */
        private int attempts;
        /**
         * Default spot is 8 dp from the left and 8 dp under horizontal_divider's bottom, or 48 dp
         * from the top when that id is not found.
         */
        @Override public void run() {
            Activity a = s.activity;
            View divider = a.findViewById(id(a, "horizontal_divider"));
            int y;
            if (divider != null) {
                y = divider.getBottom() + s.dp8;
            } else {
                y = s.dp48;
            }
            s.toggle.setX(s.dp8);
            s.toggle.setY(y);

            if (s.vod) {
                placeNextToCategoryLabel();
            }
        }

        /**
         * Movies/Series: place the toggle left of txt_category, vertically
         * centered on it; retries while the label has no width yet.
         */
        private void placeNextToCategoryLabel() {
            View cat = s.activity.findViewById(id(s.activity, "txt_category"));
            if (cat == null || cat.getWidth() <= 0
                    || s.toggle.getWidth() <= 0) {
                if (attempts++ < 6) {
                    s.toggle.postDelayed(this, 120);
                }
                return;
            }
            int[] cLoc = new int[2];
            int[] dLoc = new int[2];
            cat.getLocationInWindow(cLoc);
            s.activity.getWindow().getDecorView().getLocationInWindow(dLoc);
            // Window coordinates are made decor-relative. Example: label at x 300, toggle 60 px
            // wide and dp10 of 20 give x 220; the toggle moves only when x is at least dp8, else
            // the default spot stays.
            int x = (cLoc[0] - dLoc[0]) - s.toggle.getWidth() - s.dp10;
            int y = cLoc[1] - dLoc[1]
                    + (cat.getHeight() - s.toggle.getHeight()) / 2;
            if (x >= s.dp8) {
                s.toggle.setX(x);
                s.toggle.setY(y);
            }
        }
    }

    private static final class ToggleClick implements View.OnClickListener {
        private final Activity activity;
        ToggleClick(Activity activity) { this.activity = activity; }
        @Override public void onClick(View v) {
            toggle(activity);
        }
    }

    private static final class RevealEnd implements Runnable {
        private final State s;
        RevealEnd(State s) { this.s = s; }
        @Override public void run() {
            // Clears animating first, then stops if revealed was cleared before this ran;
            // otherwise hides the category and the movie/series header and shows the toggle,
            // placing it again for movies and series.
            s.animating = false;
            if (!s.revealed) {
                return;
            }
            s.category.setVisibility(View.INVISIBLE);
            hideVodHeader(s);
            if (s.toggle != null) {
                s.toggle.setVisibility(View.VISIBLE);
                if (s.vod) {
                    s.toggle.post(new PlaceToggle(s));
                }
            }
        }
    }

    /** End of the collapse animation: categories back, channel list hidden. */
    private static final class CollapseEnd implements Runnable {
        private final State s;
        CollapseEnd(State s) { this.s = s; }
        @Override public void run() {
            // Clears animating, then stops if a reveal took over; otherwise restores header and
            // categories fully and, on live screens, hides the content so only categories remain.
            s.animating = false;
            if (s.revealed) {
                return;
            }
            showVodHeader(s);
            s.category.setVisibility(View.VISIBLE);
            s.category.setAlpha(1f);
            s.category.setTranslationX(0);
            if (!s.vod) {
                s.content.setVisibility(View.INVISIBLE);
                s.content.setAlpha(0f);
            }
        }
    }

}
