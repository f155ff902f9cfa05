/*
 * Auto-hides a live badge view in the live activities. install registers lifecycle callbacks; when
 * the mobile live activity resumes, a per-activity Poll runs on the main thread every 400 ms,
 * finds the view named ly_live_badge, and fades it out once it has stayed visible for four
 * seconds. Pausing or destroying the activity, or resuming the TV live activity, cancels the poll.
 * The state lives in the static POLLS map and the main-thread Handler.
 */
package com.dorvetia.ui;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.WeakHashMap;

public final class LiveBadge {
    private static final String TAG = "DorveTiaLiveBadge";
    /**
     * Activities are matched by fully qualified class name, so renaming or moving them turns the
     * badge logic off.
     */
    private static final String LIVE_TV = "com.dorvetia.pro.activities.LiveActivity";
    private static final String LIVE_MOBILE = "com.dorvetia.pro.activities.mobile.LiveMobileActivity";
    private static final long SHOW_MS = 4_000L;
    private static final long POLL_MS = 400L;
    private static final long FADE_MS = 260L;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final WeakHashMap<Activity, Poll> POLLS = new WeakHashMap<>();

    private LiveBadge() {
    }

    public static void install(Application app) {
        try {
            app.registerActivityLifecycleCallbacks(new Lifecycle());
            Log.i(TAG, "installed");
        } catch (Throwable t) {
        }
    }

    private static boolean isLive(Activity a) {
        String n = a.getClass().getName();
        return LIVE_TV.equals(n) || LIVE_MOBILE.equals(n);
    }

    private static int badgeId(Activity a) {
        Resources r = a.getResources();
        // Resolved by resource name on each poll; getIdentifier returns 0 when no such name
        // exists.
        return r.getIdentifier("ly_live_badge", "id", a.getPackageName());
    }

    private static void start(Activity a) {
        Poll p = POLLS.get(a);
        if (p == null) {
            p = new Poll(a);
            POLLS.put(a, p);
        }
        // Removing first keeps a single pending run per activity when resume fires again; reset
        // then restarts the visibility timer and the miss count.
        MAIN.removeCallbacks(p);
        p.reset();
        MAIN.postDelayed(p, POLL_MS);
    }

    private static void stop(Activity a) {
        Poll p = POLLS.remove(a);
        if (p != null) {
            MAIN.removeCallbacks(p);
        }
    }

    private static final class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity a, Bundle s) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
            if (a == null || !isLive(a)) return;
            // The TV live activity also passes isLive but gets no polling, and any poll left for
            // it is cancelled.
            if (LIVE_TV.equals(a.getClass().getName())) {
                stop(a);
                return;
            }
            start(a);
        }

        @Override
        public void onActivityPaused(Activity a) {
            stop(a);
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle s) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            stop(a);
        }
    }

    private static final class Poll implements Runnable {
        private final Activity activity;
        private long shownAt = 0L;
        private boolean hiding = false;
        private int misses = 0;

        Poll(Activity a) {
            activity = a;
        }

        void reset() {
            shownAt = 0L;
            hiding = false;
            misses = 0;
        }

        @Override
        public void run() {
            if (activity == null || activity.isFinishing()) {
                POLLS.remove(activity);
                return;
            }
            View badge = null;
            try {
                badge = activity.findViewById(badgeId(activity));
            } catch (Throwable t) {
            }
            if (badge == null) {
                // Reposts up to 25 times while the badge is missing; the 26th consecutive miss,
                // about 10.4 s after start, drops the poll until the next resume.
                if (misses++ < 25) {
                    MAIN.postDelayed(this, POLL_MS);
                } else {
                    POLLS.remove(activity);
                }
                return;
            }
            misses = 0;

            // isShown also needs every ancestor visible and the view attached, so a badge inside a
            // hidden container counts as not visible.
            boolean visible = badge.getVisibility() == View.VISIBLE && badge.isShown();
            long now = SystemClock.uptimeMillis();
            // While not visible and not fading, shownAt goes back to 0, meaning not yet seen, so
            // the next appearance starts a fresh four-second count.
            if (!visible) {
                if (!hiding) {
                    shownAt = 0L;
                }
            } else if (shownAt == 0L) {
                shownAt = now;
            } else if (!hiding && (now - shownAt) >= SHOW_MS) {
                fade(badge);
            }
            MAIN.postDelayed(this, POLL_MS);
        }

        private void fade(final View badge) {
            // hiding blocks another fade and keeps shownAt from resetting while the animation
            // runs; the end action clears it.
            hiding = true;
            try {
                badge.animate().cancel();
                badge.animate().alpha(0f).setDuration(FADE_MS).setInterpolator(new DecelerateInterpolator()).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            badge.setVisibility(View.INVISIBLE);
                            // Alpha returns to 1 after hiding, so the badge is fully opaque the
                            // next time it is made visible.
                            badge.setAlpha(1f);
                        } catch (Throwable t) {
                        }
                        hiding = false;
                        Log.i(TAG, "live badge hidden");
                    }
                }).start();
            } catch (Throwable t) {
                // If the animation cannot start, the badge is hidden at once instead.
                hiding = false;
                try {
                    badge.setVisibility(View.INVISIBLE);
                } catch (Throwable t2) {
                }
            }
        }
    }
}
