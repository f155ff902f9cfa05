/*
 * Detects the host app's live channel screens, finds the stream URL they are about to play and
 * opens it in Media3PlayerActivity instead; it also adds a speed-test row to the settings list.
 * install registers Lifecycle. On resume of a live player screen, a Layout listener and startWatch
 * start a background Watch thread, and that thread keeps posting scanActivity to the main thread.
 * scanActivity looks for a URL in intent extras, then in reachable player objects, then in any
 * reachable string field, and posts Launch when it finds one. The per-activity weak maps carry
 * state between these steps and are cleared on destroy. sLaunchOpen blocks a second launch until
 * notifyClosed.
 */
package com.dorvetia.player;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds only static state and nested runnables; the private constructor keeps it from being
 * instantiated.
 */
public final class PlayerHook {
    private static final String TAG = "YouBoxMedia3";
    /**
     * All view work, including every scan the Watch thread requests, is posted through this
     * main-looper handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Set once a stream has been handed to Media3 for an activity; after that no scan, Watch loop
     * or Show acts on it. It is synchronized because the Watch thread reads it off the main
     * thread.
     */
    private static final Map<Activity, Boolean> LAUNCHED = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Marks an activity that has a running Watch thread, so that resume and repeated layout passes
     * start at most one at a time; Watch removes the entry when it ends, which lets a later layout
     * pass start a fresh watch.
     */
    private static final Map<Activity, Boolean> WATCHING = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * These maps are not synchronized; LAST_SCAN and DUMPED are touched only inside scanActivity,
     * which Watch runs through MAIN.
     */
    private static final Map<Activity, Long> LAST_SCAN = new WeakHashMap<>();
    private static final Map<Activity, Long> LAST_LAYOUT = new WeakHashMap<>();
    private static final Map<Activity, Boolean> DUMPED = new WeakHashMap<>();
    /**
     * Minimum gap between URL searches for one activity. With posts every STEP_MS of 150 ms,
     * searches run at 0, 600, 1200 ms and so on, so roughly one post in four searches.
     */
    private static final long SCAN_MS = 500;
    private static final long STEP_MS = 150;
    /**
     * After 20 s without a URL, Watch stops and shows the built-in player again.
     */
    private static final long WATCH_MS = 20_000;

    /**
     * True from just before the Media3 startActivity until notifyClosed; while it is true, Launch
     * only unhides its host.
     */
    private static volatile boolean sLaunchOpen = false;
    private static volatile Application sApp;
    /**
     * Weak reference, so remembering the host for closeHost does not keep a destroyed activity in
     * memory.
     */
    private static volatile WeakReference<Activity> sHost = null;
    /**
     * The channel logo is handed over through this static field rather than an intent extra; it is
     * null when the channel_image view holds no BitmapDrawable.
     */
    static volatile Bitmap sChannelLogo = null;
    /**
     * Activities whose decor view alpha hide has set to 0; unhide removes the entry and restores
     * the alpha.
     */
    private static final Map<Activity, Boolean> HIDDEN = new WeakHashMap<>();

    private PlayerHook() {
    }

    /** Zatvara host ekran iza Media3, osim preglednih live ekrana. */
    static void closeHost() {
        // sHost is read and cleared up front, so a second call finds nothing. The host is made
        // visible before finish is considered, so a live browse host that is kept open does not
        // stay transparent.
        Activity host;
        try {
            host = sHost != null ? sHost.get() : null;
        } catch (Throwable ignored) {
            host = null;
        }
        sHost = null;
        if (host != null && !host.isFinishing() && !host.isDestroyed()) {
            unhide(host);
            try {
                if (!isLiveBrowse(host)) host.finish();
            } catch (Throwable ignored) {
            }
        }
    }

    /** Media3 javlja da je zatvoren, otvaranje vise nije blokirano. */
    static void notifyClosed() {
        // Only the launch gate is reset; sHost is left for closeHost.
        sLaunchOpen = false;
    }

    /**
     * This is the only entry point. If registration throws, the error is only logged and no hook
     * runs.
     */
    static void install(Application app) {
        sApp = app;
        try {
            app.registerActivityLifecycleCallbacks(new Lifecycle());
        } catch (Throwable t) {
            Log.e(TAG, "hook install", t);
        }
    }

    /** Nasi ekrani: postavke, pretraga i slicno se ne diraju. */
    private static boolean isApp(Activity activity) {
        // Matching is by class name only. For example, a class under the prefix whose name
        // contains "Search" is rejected, even if it plays video.
        final String cn = activity.getClass().getName();
        if (!cn.startsWith("com.dorvetia.pro")) return false;
        return !cn.contains("Setting") && !cn.contains("Search") && !cn.contains("Login")
                && !cn.contains("Splash");
    }

    /** Live player ekran, drugi live ekrani se ne diraju. */
    private static boolean isLivePlayer(Activity activity) {
        // Both the package prefix and one of two exact suffixes must match.
        final String cn = activity.getClass().getName();
        if (!cn.startsWith("com.dorvetia.pro")) return false;
        return cn.endsWith("LiveChannelActivity") || cn.endsWith("LiveChannelMobileActivity");
    }

    /** LiveChannelActivity ekran. */
    private static boolean isLiveChannelScreen(Activity activity) {
        // There is no package check here. Because the suffix is exact, the mobile variant
        // LiveChannelMobileActivity does not match.
        return activity != null && activity.getClass().getName().endsWith("LiveChannelActivity");
    }

    /** Je li na ekranu trenutno vidljiva lista kanala. */
    private static boolean hasChannelList(Activity activity) {
        try {
            final int id = viewId(activity, "recycler_channel");
            if (id == 0) return false;
            final View v = activity.findViewById(id);
            return v != null && v.isShown() && v.getWidth() > 0;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Pregledni live ekrani, koji se ne zatvaraju nakon otvaranja Media3. */
    private static boolean isLiveBrowse(Activity activity) {
        // None of these suffixes match LiveChannelActivity or LiveChannelMobileActivity, so this
        // returns false for every activity that passes isLivePlayer.
        final String cn = activity.getClass().getName();
        return cn.endsWith("CatchUpActivity")
                || cn.endsWith("CatchUpPlayerActivity")
                || cn.endsWith("LiveMobileActivity")
                || cn.endsWith("LiveActivity");
    }

    /** Ekran postavki. */
    private static boolean isSettings(Activity activity) {
        final String cn = activity.getClass().getName();
        return cn.startsWith("com.dorvetia.pro") && cn.endsWith("SettingActivity");
    }

    /** True ako je uređaj Android TV (leanback ili TV UI mode). Telefon/tablet: false. */
    public static boolean isTvDevice(Activity activity) {
        // The leanback feature is checked first, then the UI mode type bits after masking; any
        // exception counts as not a TV.
        try {
            if (activity.getPackageManager().hasSystemFeature(
                    android.content.pm.PackageManager.FEATURE_LEANBACK)) return true;
            if ((activity.getResources().getConfiguration().uiMode
                    & android.content.res.Configuration.UI_MODE_TYPE_MASK)
                    == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION) return true;
        } catch (Throwable ignored) {}
        return false;
    }

    /** Postoji li video površina razvučena preko cijelog ekrana. */
    private static boolean hasFullscreenVideo(Activity activity) {
        try {
            // The thresholds are taken from the display size. On a 1920x1080 screen, a shown
            // SurfaceView or TextureView must be at least 1344 px wide and 594 px tall.
            final int w = activity.getResources().getDisplayMetrics().widthPixels;
            final int h = activity.getResources().getDisplayMetrics().heightPixels;
            return videoAt(activity.getWindow().getDecorView(), w, h, 0);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean videoAt(View v, int w, int h, int depth) {
        // The search is depth-first and capped at 15 levels; a view that is not shown cuts off its
        // whole subtree, and the first matching surface ends the search.
        if (v == null || depth > 14 || !v.isShown()) return false;
        if ((v instanceof SurfaceView || v instanceof TextureView)
                && v.getWidth() >= w * 0.7f
                && v.getHeight() >= h * 0.55f) {
            return true;
        }
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (videoAt(group.getChildAt(i), w, h, depth + 1)) return true;
            }
        }
        return false;
    }

    private static void hide(Activity activity) {
        try {
            // Alpha is set only the first time, so repeated calls do nothing. At alpha 0 the
            // window keeps its layout, and surfaces stay measurable for scanning.
            if (!HIDDEN.containsKey(activity)) {
                HIDDEN.put(activity, true);
                activity.getWindow().getDecorView().setAlpha(0f);
            }
        } catch (Throwable ignored) {
        }
    }

    static void unhide(Activity activity) {
        try {
            // The entry is removed even for a finishing activity, but the alpha is restored only
            // while the activity is still alive.
            HIDDEN.remove(activity);
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.getWindow().getDecorView().setAlpha(1f);
            }
        } catch (Throwable ignored) {
        }
    }

    /** Naslov kanala, iz ekrana ili intent extrasa. */
    private static String title(Activity activity) {
        // Visible channel-name text wins. Otherwise the first non-blank extra is used, in the
        // order name, series_name, title, channel_name; for example, a blank "name" with "title"="
        // News " yields "News". The result is "" if nothing is found.
        final String viewTitle = viewText(activity, "txt_channel_name");
        if (viewTitle.length() > 0) return viewTitle;
        try {
            final Intent intent = activity.getIntent();
            final String[] keys = {"name", "series_name", "title", "channel_name"};
            for (String k : keys) {
                final String v = intent.getStringExtra(k);
                if (v != null && v.trim().length() > 0) return v.trim();
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    private static int viewId(Activity activity, String name) {
        try {
            // Resource ids are looked up by name in the running package; 0 means not found, and
            // every caller treats 0 as absent.
            return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * The result is never null: a missing id, a non-TextView or null text all give "", so the
     * value can go straight into intent extras.
     */
    private static String viewText(Activity activity, String name) {
        try {
            final int id = viewId(activity, name);
            if (id == 0) return "";
            final View v = activity.findViewById(id);
            if (!(v instanceof TextView)) return "";
            final CharSequence cs = ((TextView) v).getText();
            return cs == null ? "" : cs.toString().trim();
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Only BitmapDrawable content is returned; any other drawable type, a missing view or an
     * exception gives null.
     */
    private static Bitmap viewImage(Activity activity, String name) {
        try {
            final int id = viewId(activity, name);
            if (id == 0) return null;
            final View v = activity.findViewById(id);
            if (!(v instanceof ImageView)) return null;
            final Drawable d = ((ImageView) v).getDrawable();
            if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static void startWatch(Activity activity) {
        try {
            // The guard rejects dead activities, activities that already launched or are being
            // watched, and any screen that is not an app live player with Media3 selected. It runs
            // on every resume and on every throttled layout pass.
            if (activity == null
                    || activity.isFinishing()
                    || activity.isDestroyed()
                    || LAUNCHED.containsKey(activity)
                    || WATCHING.containsKey(activity)
                    || !isLivePlayer(activity)
                    || !PlayerEngine.isMedia3(activity)
                    || !isApp(activity)) {
                return;
            }
            // The entry is marked before the thread starts, so the next layout pass cannot start a
            // second watcher.
            WATCHING.put(activity, true);
            new Thread(new Watch(activity), "dorvetia-media3-watch").start();
        } catch (Throwable t) {
            Log.e(TAG, "watch start", t);
        }
    }

    /**
     * This runs on the main thread. Cheap state checks come first, then the fullscreen gate, then
     * the time throttle, and only then the reflective search.
     */
    private static void scanActivity(Activity activity) {
        try {
            if (activity == null
                    || activity.isFinishing()
                    || activity.isDestroyed()
                    || LAUNCHED.containsKey(activity)
                    || !PlayerEngine.isMedia3(activity)) {
                return;
            }
            if (!PlayerEngine.isMedia3(activity)) {
                Log.i(TAG, "preskacem po izboru playera: app="
                        + PlayerEngine.appIndex(activity) + " engine="
                        + PlayerEngine.get(activity));
                return;
            }
            if (!isLivePlayer(activity)) return;
            // Na LiveChannelActivity ekranu Media3 preuzima samo kad je video preko cijelog ekrana.
            if (isLiveChannelScreen(activity) && !hasFullscreenVideo(activity)) {
                return;
            }

            // The timestamp is stored before searching, so a search that finds nothing also delays
            // the next one by SCAN_MS.
            final long now = System.currentTimeMillis();
            final Long last = LAST_SCAN.get(activity);
            if (last != null && now - last < SCAN_MS) return;
            LAST_SCAN.put(activity, now);

            // LAUNCHED is set at once, so Watch and Show stop before the posted Launch runs. The
            // title is read now, from the current views.
            final String url = findUrl(activity);
            if (url != null) {
                LAUNCHED.put(activity, true);
                Log.i(TAG, "Media3 preuzima stream: " + Media3PlayerActivity.safe(url));
                MAIN.post(new Launch(activity, url, title(activity)));
            } else if (!DUMPED.containsKey(activity)) {
                DUMPED.put(activity, true);
                Log.i(TAG, "cekam stream URL (" + activity.getClass().getSimpleName() + ")");
            }
        } catch (Throwable t) {
            Log.e(TAG, "scan", t);
        }
    }

    /**
     * Intent extras come first, then player objects, then any string field. Each reflective search
     * gets its own identity map, so objects visited by the player search are still open to the
     * string search.
     */
    private static String findUrl(Activity activity) {
        final String fromIntent = urlFromIntent(activity);
        if (fromIntent != null) return fromIntent;

        final String fromPlayer = scanForPlayer(activity, 0, new IdentityHashMap<>());
        if (fromPlayer != null) return fromPlayer;

        return scanForString(activity, 0, new IdentityHashMap<>());
    }

    /**
     * Bundle keys have no defined order; the first string extra that looksLikeStream accepts is
     * returned, trimmed.
     */
    private static String urlFromIntent(Activity activity) {
        try {
            final Bundle extras = activity.getIntent().getExtras();
            if (extras == null) return null;
            final Set<String> keys = extras.keySet();
            for (String key : keys) {
                final Object value = extras.get(key);
                if (value instanceof String) {
                    final String s = ((String) value).trim();
                    if (looksLikeStream(s)) return s;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static boolean looksLikeStream(String v) {
        if (v == null || v.length() < 12 || v.length() > 400) return false;
        final String value = v.toLowerCase();
        if (!value.startsWith("http://") && !value.startsWith("https://")) return false;
        return value.contains(".m3u8")
                || value.contains(".mp4")
                || value.contains(".mkv")
                || value.contains(".ts?")
                || value.endsWith(".ts")
                || value.contains("/live/")
                || value.contains("/movie/")
                || value.contains("/series/")
                || value.contains("get.php")
                || value.contains("/play/")
                || value.contains("stream");
    }

    private static String scanForPlayer(Object object, int depth, Map<Object, Boolean> seen) {
        // Recursion goes at most four levels deep (depth 0 to 3) and stops once more than 300
        // objects have been visited. The IdentityHashMap breaks cycles and compares by reference,
        // so objects with custom equals are still told apart.
        if (object == null || depth > 3 || seen.size() > 300 || seen.containsKey(object)) return null;
        seen.put(object, true);

        // Every visited object is first tried as a player, before its fields are followed.
        final String direct = urlFromPlayer(object);
        if (direct != null) return direct;

        // The loop walks each class up to, but not including, Object, so private fields of
        // superclasses are included.
        for (Class<?> cls = object.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            final Field[] fields;
            try {
                fields = cls.getDeclaredFields();
            } catch (Throwable t) {
                // If one class's fields cannot be listed, the search of this whole object ends
                // with null.
                return null;
            }
            for (Field f : fields) {
                try {
                    // Only non-static reference fields whose declared type lies in the listed
                    // package prefixes are followed; the runtime type of the value is not checked.
                    if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                    final String typeName = f.getType().getName();
                    if (!typeName.startsWith("com.google.android.exoplayer2")
                            && !typeName.startsWith("com.flextv")
                            && !typeName.startsWith("s4")
                            && !typeName.startsWith("p2")
                            && !typeName.startsWith("androidx.media3")) {
                        continue;
                    }
                    // setAccessible is needed for private fields. A failure on one field is
                    // swallowed, and the loop moves to the next field.
                    f.setAccessible(true);
                    final Object value = f.get(object);
                    if (value == null) continue;
                    final String nested = scanForPlayer(value, depth + 1, seen);
                    if (nested != null) return nested;
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    private static String urlFromPlayer(Object player) {
        try {
            // getMethod finds only public methods. The current item is tried first, then the item
            // at index 0.
            final Method current = player.getClass().getMethod("getCurrentMediaItem");
            final String url = itemUrl(current.invoke(player));
            if (url != null) return url;
        } catch (Throwable ignored) {
        }
        try {
            final Method at = player.getClass().getMethod("getMediaItemAt", int.class);
            final String url = itemUrl(at.invoke(player, 0));
            if (url != null) return url;
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static String itemUrl(Object item) {
        if (item == null) return null;
        try {
            // Only public fields are read: localConfiguration, then its uri. The uri's string form
            // is accepted only if it starts with "http", which also covers https.
            final Object config = item.getClass().getField("localConfiguration").get(item);
            if (config == null) return null;
            final Object uri = config.getClass().getField("uri").get(config);
            final String value = uri == null ? null : String.valueOf(uri);
            return value != null && value.startsWith("http") ? value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean skipPackage(String name) {
        // These are runtime class-name prefixes that scanForString never descends into. The
        // "java." prefix also covers standard collections, so a URL held only inside a java.util
        // list is not found.
        return name.startsWith("android.view.")
                || name.startsWith("android.widget.")
                || name.startsWith("android.app.")
                || name.startsWith("android.graphics.")
                || name.startsWith("android.util.")
                || name.startsWith("android.content.res.")
                || name.startsWith("java.")
                || name.startsWith("kotlin.")
                || name.startsWith("kotlinx.")
                || name.startsWith("dalvik.")
                || name.startsWith("androidx.recyclerview.")
                || name.startsWith("androidx.constraintlayout.")
                || name.startsWith("androidx.appcompat.")
                || name.startsWith("com.dorvetia.pro.view.")
                || name.startsWith("org.json.");
    }

    private static String scanForString(Object object, int depth, Map<Object, Boolean> seen) {
        // This search is broader than scanForPlayer: up to ten levels (depth 0 to 9) and more than
        // 4000 visited objects before it stops.
        if (object == null || depth > 9 || seen.size() > 4000 || seen.containsKey(object)) return null;
        seen.put(object, true);

        for (Class<?> cls = object.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            final Field[] fields;
            try {
                fields = cls.getDeclaredFields();
            } catch (Throwable t) {
                return null;
            }
            for (Field f : fields) {
                try {
                    if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                    f.setAccessible(true);
                    final Object value = f.get(object);
                    if (value == null) continue;
                    // Strings and Uri values are tested directly; other CharSequence values, such
                    // as spanned text, are neither tested nor followed.
                    if (value instanceof String) {
                        if (looksLikeStream((String) value)) return (String) value;
                    } else if (value instanceof Uri) {
                        final String s = String.valueOf(value);
                        if (looksLikeStream(s)) return s;
                    } else if (value instanceof CharSequence) {
                        continue;
                    } else if (skipPackage(value.getClass().getName())) {
                        continue;
                    } else {
                        final String nested = scanForString(value, depth + 1, seen);
                        if (nested != null) return nested;
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    static final class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            try {
                if (activity == null) return;
                // Settings screens only start SpeedWatch and skip the player hook.
                if (isSettings(activity)) {
                    SpeedWatch.start(activity);
                    return;
                }
                if (isApp(activity) && PlayerEngine.isMedia3(activity) && isLivePlayer(activity)) {
                    // Of the two live player screens, only LiveChannelMobileActivity is hidden at
                    // creation. LiveChannelActivity stays visible, because it hands over only once
                    // its video covers the screen.
                    final boolean closingSearch = isLiveBrowse(activity) || isLiveChannelScreen(activity);
                    if (!closingSearch) {
                        hide(activity);
                    }
                    // The watch starts on resume, once the activity has set its content view.
                }
            } catch (Throwable t) {
                Log.e(TAG, "created", t);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                if (activity == null || activity.isFinishing()) return;
                if (isSettings(activity)) {
                    SpeedWatch.start(activity);
                    return;
                }
                // Each resume adds another listener. All of them share LAST_LAYOUT, so together
                // they still call startWatch at most once every 1.2 s.
                if (isApp(activity) && PlayerEngine.isMedia3(activity) && isLivePlayer(activity)) {
                    activity.getWindow().getDecorView().getViewTreeObserver()
                            .addOnGlobalLayoutListener(new Layout(activity));
                    startWatch(activity);
                }
            } catch (Throwable t) {
                Log.e(TAG, "resume", t);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Leaving settings stops its polling; the next resume starts it again.
            SpeedWatch.stop(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Entries are dropped at once instead of waiting for the weak maps to lose the key
            // when the activity is garbage collected.
            SpeedWatch.stop(activity);
            LAUNCHED.remove(activity);
            WATCHING.remove(activity);
            LAST_SCAN.remove(activity);
            LAST_LAYOUT.remove(activity);
            DUMPED.remove(activity);
            HIDDEN.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    /**
     * This restarts watching after layout changes. For example, after a 20 s watch ends and clears
     * WATCHING, the next layout pass starts a new one.
     */
    static final class Layout implements ViewTreeObserver.OnGlobalLayoutListener {
        private final Activity activity;

        Layout(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onGlobalLayout() {
            try {
                final long now = System.currentTimeMillis();
                final Long last = LAST_LAYOUT.get(activity);
                // Throttled to one startWatch call per activity every 1.2 s.
                if (last != null && now - last < 1_200) return;
                LAST_LAYOUT.put(activity, now);
                startWatch(activity);
            } catch (Throwable ignored) {
            }
        }
    }

    static final class Watch implements Runnable {
        private final Activity activity;

        Watch(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // This runs on its own thread and only reads activity state and LAUNCHED here; each
            // scan itself is posted to the main thread every STEP_MS.
            final long started = System.currentTimeMillis();
            try {
                while (System.currentTimeMillis() - started < WATCH_MS) {
                    if (activity.isFinishing()
                            || activity.isDestroyed()
                            || LAUNCHED.containsKey(activity)) {
                        // This early return skips the timeout log and the final Show; the finally
                        // block still clears WATCHING.
                        return;
                    }
                    // The scan reads the activity's views, so it runs on the main thread.
                    MAIN.post(() -> scanActivity(activity));
                    // After 2.5 s without a launch, Show is posted on every step. Show checks
                    // LAUNCHED again on the main thread, because a scan may have set it in
                    // between.
                    if (!LAUNCHED.containsKey(activity)
                            && System.currentTimeMillis() - started > 2_500) {
                        MAIN.post(new Show(activity));
                    }
                    try {
                        Thread.sleep(STEP_MS);
                    } catch (InterruptedException ex) {
                        // An interrupt also ends the watch quietly, without the final Show.
                        return;
                    }
                }
            } finally {
                // WATCHING is cleared on every exit, so startWatch can run again for this
                // activity.
                WATCHING.remove(activity);
            }
            // This point is reached only when the 20 s loop runs out.
            Log.i(TAG, "URL nije pronaden, vracam ugradjeni player");
            MAIN.post(new Show(activity));
        }
    }

    static final class Launch implements Runnable {
        private final Activity activity;
        private final String url;
        private final String title;

        Launch(Activity activity, String url, String title) {
            this.activity = activity;
            this.url = url;
            this.title = title;
        }

        @Override
        public void run() {
            try {
                // sLaunchOpen keeps a second Media3 screen from opening while one is open. It is
                // set just before startActivity. A host that stays is shown again.
                if (activity.isFinishing() || sLaunchOpen) {
                    unhide(activity);
                    return;
                }
                // Text extras come from the host's views and are "" when a view is missing.
                final Intent intent = new Intent(activity, Media3PlayerActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                intent.putExtra("channel", viewText(activity, "txt_channel_name"));
                intent.putExtra("group", viewText(activity, "txt_group"));
                intent.putExtra("epg_now", viewText(activity, "txt_current_program"));
                intent.putExtra("epg_now_time", viewText(activity, "txt_current_time"));
                intent.putExtra("epg_next", viewText(activity, "txt_next_program"));
                intent.putExtra("epg_next_time", viewText(activity, "txt_next_time"));
                sChannelLogo = viewImage(activity, "channel_image");
                // With SINGLE_TOP, an existing Media3PlayerActivity at the top of the task
                // receives this intent instead of a new instance being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The host and the gate are recorded before startActivity. The host is hidden so
                // it does not flash behind the Media3 screen.
                sHost = new WeakReference<>(activity);
                sLaunchOpen = true;
                hide(activity);
                Log.i(TAG, "preuzimam live player: app=" + PlayerEngine.appIndex(activity)
                        + " engine=" + PlayerEngine.get(activity)
                        + " host=" + activity.getClass().getSimpleName());
                activity.startActivity(intent);
                // Host kratko ostaje skriven, pa se nakon 1,5 s opet prikazuje.
                MAIN.postDelayed(new Reveal(activity), 1_500);
                // Pregledni live ekrani ostaju otvoreni.
                if (!isLiveBrowse(activity)) {
                    // Host se zatvara cim izgubi fokus.
                    MAIN.postDelayed(new Finish(activity, 0), 400);
                }
            } catch (Throwable t) {
                Log.e(TAG, "launch", t);
                // After any failure the host is shown again, so it is not left transparent.
                unhide(activity);
            }
        }
    }

    /**
     * This waits for the host to lose window focus, which happens once the Media3 screen is on
     * top, and then finishes it. The first attempt runs 400 ms after launch, with retries every
     * 300 ms; attempt 25 falls at 7.9 s.
     */
    static final class Finish implements Runnable {
        private static final int MAX_TRIES = 25;
        private static final long RETRY_MS = 300;

        private final Activity activity;
        private final int attempt;

        Finish(Activity activity, int attempt) {
            this.activity = activity;
            this.attempt = attempt;
        }

        @Override
        public void run() {
            try {
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
                // While the host still has focus, another attempt is queued until attempt reaches
                // MAX_TRIES.
                if (activity.hasWindowFocus() && attempt < MAX_TRIES) {
                    MAIN.postDelayed(new Finish(activity, attempt + 1), RETRY_MS);
                    return;
                }
                // If attempt reaches MAX_TRIES while the host still has focus, neither branch acts
                // and the host stays open.
                if (attempt < MAX_TRIES || !activity.hasWindowFocus()) {
                    unhide(activity);
                    activity.finish();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * This unhides unconditionally, even after a launch, unlike Show.
     */
    static final class Reveal implements Runnable {
        private final Activity activity;

        Reveal(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            unhide(activity);
        }
    }

    /**
     * This does nothing once LAUNCHED is set, so a launched host stays hidden until Reveal or
     * closeHost.
     */
    static final class Show implements Runnable {
        private final Activity activity;

        Show(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (LAUNCHED.containsKey(activity)) return;
            unhide(activity);
        }
    }

    /** Prati postavke i ubacuje red test brzine u listu, kad se lista napuni. */
    static final class SpeedWatch implements Runnable {
        /**
         * There is at most one live watch per activity. Stopping sets a flag instead of removing
         * posted callbacks, so a queued run ends itself.
         */
        private static final Map<Activity, SpeedWatch> RUNNING = new WeakHashMap<>();
        private static final long STEP_MS = 700;
        private static final int MAX_TRIES = 60;

        private final Activity activity;
        private int tries;
        private boolean stopped;

        private SpeedWatch(Activity activity) {
            this.activity = activity;
        }

        static void start(Activity activity) {
            if (activity == null) return;
            try {
                final SpeedWatch current = RUNNING.get(activity);
                // A running watch is kept; a stopped one is replaced by a fresh watch with its
                // tries reset.
                if (current != null && !current.stopped) return;
                final SpeedWatch watch = new SpeedWatch(activity);
                RUNNING.put(activity, watch);
                MAIN.postDelayed(watch, 300);
            } catch (Throwable ignored) {
            }
        }

        static void stop(Activity activity) {
            try {
                final SpeedWatch watch = RUNNING.remove(activity);
                if (watch != null) watch.stopped = true;
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void run() {
            try {
                if (stopped) return;
                // Post-increment: ticks with tries from 0 to 59 run attach, and the sixtieth tick
                // stops the watch.
                if (activity.isFinishing() || activity.isDestroyed() || tries++ >= MAX_TRIES) {
                    stop(activity);
                    return;
                }
                attach(activity);
                MAIN.postDelayed(this, STEP_MS);
            } catch (Throwable t) {
                Log.e(TAG, "speed watch", t);
            }
        }

        private static void attach(Activity activity) {
            try {
                final View listView = byId(activity, "recycler_setting");
                if (listView == null) return;
                // The adapter is read and set through reflection. A null adapter means the list is
                // not filled yet, so the next tick tries again.
                final Object current = listView.getClass().getMethod("getAdapter").invoke(listView);
                if (current == null) return; // još nije napunjena
                // The instanceof check turns repeated ticks into no-ops once the original adapter
                // is wrapped.
                if (current instanceof SettingsTile) return; // već ubačen
                // getMethod needs the exact parameter type of setAdapter, so the adapter base
                // class is loaded by name.
                final Class<?> adapterType = Class.forName("androidx.recyclerview.widget.RecyclerView$Adapter");
                listView.getClass().getMethod("setAdapter", adapterType)
                        .invoke(listView, new SettingsTile(activity, (RecyclerView.Adapter) current));
                Log.i(TAG, "postavke: test brzine dodat u listu");
            } catch (Throwable t) {
                Log.e(TAG, "speed attach", t);
            }
        }
    }

    /** Dodirom na red otvara SpeedTestActivity. */
    static final class OpenSpeedTest implements View.OnClickListener {
        /**
         * The activity is kept so the click can start SpeedTestActivity from it.
         */
        private final Activity activity;

        OpenSpeedTest(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {
                final Intent intent = new Intent(activity, SpeedTestActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
            } catch (Throwable t) {
                Log.e(TAG, "speed test", t);
            }
        }
    }

    private static View byId(Activity activity, String name) {
        try {
            // Looks the id up by name, like viewId, but returns the view itself, or null when the
            // id is 0 or an exception occurs.
            final int id = activity.getResources().getIdentifier(
                    name, "id", activity.getPackageName());
            return id == 0 ? null : activity.findViewById(id);
        } catch (Throwable t) {
            return null;
        }
    }
}
