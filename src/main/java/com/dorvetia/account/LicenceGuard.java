/*
 * Enforces a server-side licence on the app's activities. It caches licence state in private
 * preferences, refreshes it from a remote account endpoint on a background thread, and then either
 * decorates a playlist screen with trial, validity and QR activation details or covers the current
 * window with a full-screen lock view. install registers lifecycle callbacks and starts a
 * once-a-minute tick. Resume events call harden, apply and delayed re-runs, while RefreshTask and
 * Reapply feed fresh state back into apply on the main thread. Shared static fields track the
 * current activity, the lock and QR overlay views with their owners, the in-flight fetch flag and
 * one cached QR bitmap.
 */
package com.dorvetia.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvetia.updater.UpdateChecker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Static-only holder whose private constructor prevents instances. Most methods expect the main
 * thread; fetch and the two loaders run on threads started by refresh and loadQr.
 */
public final class LicenceGuard {
    /**
     * Maximum age of cached licence data before apply, addPlaylistAllowed and the tick ask for a
     * refresh; a state fetched more than 30000 ms ago counts as stale.
     */
    private static final long REFRESH_MS = 30000L;
    /**
     * Minimum gap between refresh attempts: a call 3000 ms after the previous attempt returns
     * without starting a thread, one at 5001 ms proceeds.
     */
    private static final long RETRY_MS = 5000L;
    /**
     * Period of the background Tick; each run posts the next, so the check repeats every 60
     * seconds for the life of the process.
     */
    private static final long TICK_MS = 60000L;
    /**
     * Network timeouts in milliseconds, shared by the account request and the QR image download.
     */
    private static final int CONNECT_TIMEOUT = 6000;
    private static final int READ_TIMEOUT = 8000;
    /**
     * Preferences file for the cached State; device identity and language are read from a separate
     * file named PREF.
     */
    private static final String PREFS = "dorvetia_licence";
    private static final String TAG = "DorveTiaLicence";

    /**
     * ARGB colours for the lock screen: background, accent for expiry titles and the activate
     * button, red for a real block, main and muted text, and the outline of the link pill.
     */
    private static final int BG = 0xFF1A1512;
    private static final int ACCENT = 0xFFF0A63C;
    private static final int DANGER = 0xFFFF5C5C;
    private static final int TEXT = 0xFFFFF3E4;
    private static final int MUTED = 0xFFA2937F;
    private static final int LINE = 0xFF3A2E23;

    /**
     * Single-entry QR cache holding the last decoded bitmap and its source URL; loadQr reuses it
     * only for an equal URL, and each new download replaces both.
     */
    private static Bitmap sQrBitmap;
    private static String sQrBitmapUrl;

    /**
     * Last QR URL painted into each WebView and loaded into each native QR ImageView, keyed by the
     * view so a reload happens only when the URL changes; weak keys let entries vanish once a view
     * is collected.
     */
    private static final WeakHashMap<View, String> QR_URL = new WeakHashMap<View, String>();
    private static final WeakHashMap<View, String> QR_IMAGE_URL = new WeakHashMap<View, String>();
    /**
     * QR URL last sent to an ImageView found under the logo id; a single global value, cleared
     * when the overlay's owning activity is destroyed.
     */
    private static String sQrImageViewUrl;
    /**
     * Activity whose window holds sBlockView; block compares against it to decide whether the
     * existing lock view can just be raised.
     */
    private static Activity sBlockOwner;

    /**
     * Application context captured by install; Tick falls back to the current activity's
     * application context if this is still null.
     */
    private static Context sApp;
    /**
     * Most recently resumed activity, read by Reapply and Tick; cleared on destroy only if it
     * still points at the destroyed activity.
     */
    private static Activity sCurrent;
    private static View sBlockView;
    /**
     * Floating QR box for a playlist screen with no QR view of its own, plus its image, owning
     * activity and the URL last loaded into it.
     */
    private static View sQrOverlay;
    private static ImageView sQrOverlayImage;
    private static Activity sQrOverlayOwner;
    private static String sQrOverlayUrl;
    /**
     * sFetching is true while a RefreshTask thread runs and rejects a second fetch; sResumed is
     * true between a resume and the next pause, and Tick requires it before blocking.
     */
    private static boolean sBlocking;
    private static boolean sFetching;
    private static boolean sResumed;
    private static boolean sInstalled;
    /**
     * Wall-clock time of the last refresh attempt, compared with RETRY_MS.
     */
    private static long sLastTry;
    /**
     * Main-thread handler used for the tick, the delayed re-runs after resume, and for handing
     * network results back to the UI.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LicenceGuard() {
    }

    /**
     * Idempotent: a second call returns at once, so only one set of lifecycle callbacks and one
     * tick chain exist. If registering the callbacks throws, the error is swallowed and only the
     * tick keeps running.
     */
    public static void install(Application app) {
        if (sInstalled) {
            return;
        }

        sInstalled = true;
        sApp = app.getApplicationContext();

        try {
            app.registerActivityLifecycleCallbacks(new Lifecycle());
        } catch (Throwable t) {
        }

        // The first tick runs one minute after installation; the first resumed activity triggers
        // apply much earlier.
        MAIN.postDelayed(new Tick(), TICK_MS);
    }

    /**
     * Private preferences file for cached licence state; load and save both go through here.
     */
    static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Builds a State from preferences, and any missing key keeps its default. If reading throws,
     * the caller still gets a State whose fetchedAt is 0, which stale() treats as needing a
     * refresh. addPlaylist defaults to -1, meaning the server has not answered yet.
     */
    static State load(Context ctx) {
        State s = new State();
        try {
            SharedPreferences p = prefs(ctx);
            s.status = p.getString("status", "");
            s.expire = p.getString("expire", "");
            s.support = p.getString("support", "");
            s.days = p.getInt("days", 0);
            s.blocked = p.getBoolean("blocked", false);
            s.addPlaylist = p.getInt("add_playlist", -1);
            s.fetchedAt = p.getLong("fetched", 0L);
        } catch (Throwable t) {
        }
        return s;
    }

    /**
     * Writes every State field under the same keys load reads. SharedPreferences.apply updates the
     * in-memory values at once and writes to disk later. Errors are ignored, which leaves the
     * previous cache in place.
     */
    static void save(Context ctx, State s) {
        try {
            prefs(ctx).edit()
                    .putString("status", s.status)
                    .putString("expire", s.expire)
                    .putString("support", s.support)
                    .putInt("days", s.days)
                    .putBoolean("blocked", s.blocked)
                    .putInt("add_playlist", s.addPlaylist)
                    .putLong("fetched", s.fetchedAt)
                    .apply();
        } catch (Throwable t) {
        }
    }

    /**
     * Starts at most one background fetch at a time. sFetching rejects calls while a thread is
     * running, and RETRY_MS rejects calls within five seconds of the last attempt even if it
     * already finished. The thread receives the application context, so it holds no activity.
     */
    static void refresh(Context app) {
        if (sFetching) {
            return;
        }

        long now = System.currentTimeMillis();
        if (now - sLastTry < RETRY_MS) {
            return;
        }

        // The timestamp and flag are set before the thread starts; RefreshTask clears sFetching
        // once fetch returns.
        sLastTry = now;
        sFetching = true;
        new Thread(new RefreshTask(app.getApplicationContext()), "dorvetia-licence").start();
    }

    /**
     * Performs the blocking account request and returns the raw response body. It returns null
     * when the identity is missing, the HTTP status is outside 200-299, or anything throws. It
     * must run off the main thread; RefreshTask is its caller here.
     */
    static String fetch(Context ctx) {
        InputStream in = null;
        HttpURLConnection conn = null;

        try {
            // Device identity is read first as plain keys from the separate PREF preferences file.
            SharedPreferences sp = ctx.getSharedPreferences("PREF", Context.MODE_PRIVATE);

            String mac = sp.getString("mac_address", "");
            String key = sp.getString("device_key", "");

            // A MAC shorter than 11 characters or an empty key counts as missing. The JSON stored
            // under APP_INFO_MODEL is then tried, filling only the field that is still missing and
            // keeping the old value when the JSON lacks that key.
            if (mac == null || mac.length() < 11 || key == null || key.length() == 0) {
                try {
                    String ai = sp.getString("APP_INFO_MODEL", "");
                    if (ai != null && ai.length() > 0) {
                        JSONObject o = new JSONObject(ai);
                        if (mac == null || mac.length() < 11) {
                            mac = o.optString("mac_address", mac);
                        }
                        if (key == null || key.length() == 0) {
                            key = o.optString("device_key", key);
                        }
                    }
                } catch (Throwable t) {
                }
            }

            // If neither source gives a usable pair, no request is made; RefreshTask treats the
            // null body as a failure and only reapplies cached state.
            if (mac == null || mac.length() < 11 || key == null || key.length() == 0) {
                return null;
            }

            // Both query values are encoded with Uri.encode, so separators such as colons in the
            // MAC are percent-escaped.
            String endpoint = UpdateChecker.panelBase()
                    + "account.php?mac=" + Uri.encode(mac)
                    + "&key=" + Uri.encode(key == null ? "" : key);

            conn = (HttpURLConnection) new URL(endpoint).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // Caches are disabled so every refresh reaches the server.
            conn.setUseCaches(false);

            // A non-2xx status returns null without reading the body; the finally block still
            // disconnects.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }

            in = conn.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();

            String line;
            // Lines are joined without separators, which is harmless for JSON because whitespace
            // between tokens carries no meaning.
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }
            r.close();

            return sb.toString();
        } catch (Throwable t) {
            try {
                Log.e(TAG, "fetch greska", t);
            } catch (Throwable ignored) {
            }
            // Any exception, including timeouts and a malformed endpoint, ends as a logged null.
            return null;
        } finally {
            // Stream and connection are closed in separate try blocks, so a failure closing one
            // still releases the other.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable ignored) {
            }

            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Central decision for an activity: stale cache means unblock and fetch, expired means lock
     * screen, and otherwise the playlist screen is decorated. It is called on resume and by
     * Reapply after every fetch, and then the activity may be null.
     */
    static void apply(Activity a) {
        if (a == null || a.isFinishing()) {
            return;
        }

        // harden runs first, so QR views are set up even when this method returns early below.
        harden(a);

        State s = load(a);

        // Without fresh data the lock view is removed rather than kept, so a stale or
        // never-fetched state never blocks. Blocking resumes once RefreshTask saves data and
        // Reapply runs apply again.
        if (s.stale()) {
            unblock();
            refresh(a);
            return;
        }

        if (s.expired()) {
            block(a, s);
        } else {
            unblock();
            fill(a, s);
        }

        // An expired state requests a refresh on every call, still limited by the RETRY_MS window,
        // so a change made on the server can lift the block. Otherwise a refresh is requested once
        // the data is older than REFRESH_MS.
        if (s.expired() || System.currentTimeMillis() - s.fetchedAt > REFRESH_MS) {
            refresh(a);
        }
    }

    /**
     * Resolves a view id from its resource name in the app's own package. It returns 0 when the
     * name is unknown or the lookup throws; callers null-check what findViewById returns.
     */
    static int id(Context c, String name) {
        try {
            return c.getResources().getIdentifier(name, "id", c.getPackageName());
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * The same lookup for drawables. A result of 0 means not found; callers check it before
     * setImageResource or pass it to compound drawables as "no icon".
     */
    static int drawable(Context c, String name) {
        try {
            return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Decorates only activities whose class simple name contains ChangePlaylist and returns at
     * once on any other screen. Each view is looked up by resource name and skipped when absent.
     * One outer try/catch means a failure stops the rest of the decoration and is only logged.
     */
    static void fill(Activity a, State s) {
        if (a == null || a.isFinishing()) {
            return;
        }

        if (a.getClass().getSimpleName().indexOf("ChangePlaylist") < 0) {
            return;
        }

        try {
            TextView tMac = a.findViewById(id(a, "str_mac_trial"));
            TextView tTrial = a.findViewById(id(a, "str_trial"));

            // The badge shows the trial text for status trial and the active text for active; any
            // other status leaves it untouched.
            if (tMac != null) {
                if (s.trial()) {
                    tMac.setText(Translator.translate(a, Translator.BADGE));
                    tMac.setVisibility(View.VISIBLE);
                } else if ("active".equals(s.status)) {
                    tMac.setText(Translator.translate(a, Translator.ACTIVE));
                    tMac.setVisibility(View.VISIBLE);
                }
            }

            // On every call the version label and the website button are emptied and hidden, and
            // the button's listener is removed.
            TextView ver = a.findViewById(id(a, "txt_version"));
            if (ver != null) {
                ver.setText("");
                ver.setVisibility(View.GONE);
            }

            View web = a.findViewById(id(a, "btn_web_site"));
            if (web != null) {
                web.setOnClickListener(null);
                web.setVisibility(View.GONE);
            }

            // A support URL of fewer than 6 characters, including the empty default, falls back to
            // a built-in activation address; block applies the same rule.
            String site = (s.support != null && s.support.length() >= 6) ? s.support : "https://activate.example/";

            TextView h = a.findViewById(id(a, "str_help"));
            if (h != null) {
                h.setText(Translator.help(a));
                h.setVisibility(View.VISIBLE);
            }

            // The link is shown as plain text, with its listener removed and both clicking and
            // focus disabled.
            TextView l = a.findViewById(id(a, "str_link"));
            if (l != null) {
                l.setText(site);
                l.setVisibility(View.VISIBLE);
                l.setOnClickListener(null);
                l.setClickable(false);
                l.setFocusable(false);
            }

            TextView scan = a.findViewById(id(a, "str_scan_code"));
            if (scan != null) {
                scan.setVisibility(View.GONE);
            }

            // This inner try keeps a WebView failure from aborting the mac, key and trial labels
            // that follow.
            try {
                WebView qw = a.findViewById(id(a, "image_logo"));
                if (qw != null) {
                    String qrUrl = QrUrl.build(a);
                    String oldUrl = QR_URL.get(qw);

                    // Interaction is disabled and navigation is intercepted by SafeQrClient before
                    // any content loads.
                    qw.setClickable(false);
                    qw.setFocusable(false);
                    qw.setLongClickable(false);
                    qw.setWebViewClient(new SafeQrClient());

                    // HTML is rebuilt only when this WebView has no recorded URL or a different
                    // one, so repeated resumes do not reload the same image. The URL is recorded
                    // before loading.
                    if (oldUrl == null || !oldUrl.equals(qrUrl)) {
                        QR_URL.put(qw, qrUrl);

                        GradientDrawable qwBg = new GradientDrawable();
                        qwBg.setColor(0xFFFFFFFF);
                        qwBg.setCornerRadius(dp(a, 8));
                        qw.setBackgroundDrawable(qwBg);
                        qw.setPadding(dp(a, 2), dp(a, 2), dp(a, 2), dp(a, 2));

                        // The image source is the QR URL itself, so the WebView fetches the
                        // picture; no margin and a white body match the rounded white background.
                        String html = "<html><body style='margin:0;background:#ffffff'>"
                                + "<img src='" + qrUrl + "' style='width:100%;height:100%'>"
                                + "</body></html>";
                        qw.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    }

                    // Size is forced to 108 dp square on every call, even when the content was not
                    // reloaded; if the view has no layout params this throws and the inner catch
                    // swallows it.
                    ViewGroup.LayoutParams qwp = qw.getLayoutParams();
                    qwp.width = dp(a, 108);
                    qwp.height = dp(a, 108);
                    qw.setLayoutParams(qwp);
                }
            } catch (Throwable ignored) {
            }

            // Mac and key labels get a leading icon looked up by drawable name; a missing drawable
            // resolves to 0 and shows no icon.
            TextView mt = a.findViewById(id(a, "str_mac_address"));
            if (mt != null) {
                mt.setCompoundDrawablesWithIntrinsicBounds(drawable(a, "yb_ic_mac"), 0, 0, 0);
                mt.setCompoundDrawablePadding(dp(a, 5));
            }

            TextView kt = a.findViewById(id(a, "str_device_key"));
            if (kt != null) {
                kt.setCompoundDrawablesWithIntrinsicBounds(drawable(a, "yb_ic_key"), 0, 0, 0);
                kt.setCompoundDrawablePadding(dp(a, 5));
            }

            // Trial status formats days left and the expiry date. Active status with an expiry of
            // at least 10 characters shows the valid-until label plus the first 10 characters, so
            // a value with date and time keeps only its yyyy-MM-dd part.
            if (tTrial != null) {
                if (s.trial()) {
                    tTrial.setText(Translator.trialText(a, s.days, s.expire));
                    tTrial.setVisibility(View.VISIBLE);
                } else if ("active".equals(s.status) && s.expire.length() >= 10) {
                    tTrial.setText(Translator.translate(a, Translator.VALID) + ": " + s.expire.substring(0, 10));
                    tTrial.setVisibility(View.VISIBLE);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "fill greska", t);
        }
    }

    /**
     * Covers the activity's window with a full-screen lock view. If this activity already owns an
     * attached lock view, that view is only raised and focused, so repeated calls from apply, Tick
     * and Delayed do not stack copies.
     */
    static void block(Activity a, State s) {
        if (a == null || a.isFinishing()) {
            return;
        }

        if (sBlockView != null && sBlockOwner == a) {
            try {
                if (sBlockView.getParent() != null) {
                    sBlockView.bringToFront();
                    sBlockView.requestFocus();
                    return;
                }
            } catch (Throwable ignored) {
            }
        }

        // A lock view on another activity, or a detached one on this activity, is removed before
        // the new one is built.
        unblock();

        // A real block, from the blocked flag or a status of blocked in any letter case, gets the
        // lock texts and red title. Anything else expired() accepts, such as suspended or a past
        // date, gets the expiry texts.
        boolean real = s.blocked || "blocked".equalsIgnoreCase(s.status == null ? "" : s.status.trim());

        String title = Translator.translate(a, real ? Translator.LOCK_TITLE : Translator.EXP_TITLE);
        String msg = Translator.translate(a, real ? Translator.LOCK_TEXT : Translator.EXP_TEXT);
        String site = (s.support != null && s.support.length() >= 6) ? s.support : "https://activate.example/";

        try {
            FrameLayout root = new FrameLayout(a);
            root.setBackgroundColor(BG);
            // The clickable root consumes touches so nothing underneath receives them. Focus in
            // touch mode lets it receive the key events that BlockViewKeys handles.
            root.setClickable(true);
            root.setFocusableInTouchMode(true);
            root.setOnKeyListener(new BlockViewKeys());
            
            // These are recorded before the tree is built. If construction throws later,
            // sBlockView points to an unattached root, and the next block call rebuilds because
            // that root has no parent.
            sBlockView = root;
            sBlockOwner = a;

            LinearLayout box = new LinearLayout(a);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER_HORIZONTAL);
            box.setPadding(dp(a, 40), dp(a, 22), dp(a, 40), dp(a, 18));

            GradientDrawable boxBg = new GradientDrawable();
            boxBg.setColor(BG);
            box.setBackgroundDrawable(boxBg);

            ImageView lg = new ImageView(a);
            // The logo is optional: without a logowhite drawable the ImageView stays empty but
            // still takes its 110 by 60 dp slot.
            int lgRes = drawable(a, "logowhite");
            if (lgRes != 0) {
                lg.setImageResource(lgRes);
            }
            lg.setScaleType(ImageView.ScaleType.FIT_CENTER);

            LinearLayout.LayoutParams lgp = new LinearLayout.LayoutParams(dp(a, 110), dp(a, 60));
            lgp.bottomMargin = dp(a, 14);
            box.addView(lg, lgp);

            TextView t = new TextView(a);
            t.setText(title);
            t.setTextColor(real ? DANGER : ACCENT);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            t.setTypeface(Typeface.DEFAULT_BOLD);
            t.setGravity(Gravity.CENTER);
            box.addView(t);

            TextView d = new TextView(a);
            d.setText(msg);
            d.setTextColor(TEXT);
            d.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            d.setGravity(Gravity.CENTER);
            d.setLineSpacing(dp(a, 4), 1f);
            // The local named dp does not disturb the dp(a, ...) calls after it, because Java
            // keeps method names and variable names apart.
            LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dp.topMargin = dp(a, 8);
            dp.leftMargin = dp(a, 10);
            dp.rightMargin = dp(a, 10);
            box.addView(d, dp);

            // The expiry-date line appears only in the non-blocked case; an expiry shorter than 10
            // characters prints a dash.
            if (!real) {
                TextView exp = new TextView(a);
                exp.setText(Translator.translate(a, Translator.EXP_WHEN) + ": " + (s.expire.length() >= 10 ? s.expire.substring(0, 10) : "-"));
                exp.setTextColor(MUTED);
                exp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                exp.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams ep = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ep.topMargin = dp(a, 4);
                box.addView(exp, ep);
            }

            // The QR frame is 132 dp square with 7 dp of white padding on each side, so the image
            // is 132 - 14 = 118 dp; at density 2 that is 264 and 236 pixels.
            final int QR = dp(a, 132);
            LinearLayout qrWrap = new LinearLayout(a);
            qrWrap.setGravity(Gravity.CENTER);

            GradientDrawable qwb = new GradientDrawable();
            qwb.setColor(0xFFFFFFFF);
            qwb.setCornerRadius(dp(a, 12));
            qrWrap.setBackgroundDrawable(qwb);
            qrWrap.setPadding(dp(a, 7), dp(a, 7), dp(a, 7), dp(a, 7));

            ImageView qr = new ImageView(a);
            qr.setBackgroundColor(0xFFFFFFFF);
            qr.setScaleType(ImageView.ScaleType.FIT_CENTER);
            qrWrap.addView(qr, new LinearLayout.LayoutParams(QR - dp(a, 14), QR - dp(a, 14)));

            LinearLayout.LayoutParams qp = new LinearLayout.LayoutParams(QR, QR);
            qp.topMargin = dp(a, 12);
            box.addView(qrWrap, qp);
            // QR failures are ignored: the white square stays empty while the rest of the screen
            // still works.
            try {
                loadQr(qr, QrUrl.build(a));
            } catch (Throwable ignored) {
            }

            TextView scanLbl = new TextView(a);
            scanLbl.setText(Translator.translate(a, Translator.SCAN));
            scanLbl.setTextColor(MUTED);
            scanLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            scanLbl.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            slp.topMargin = dp(a, 8);
            box.addView(scanLbl, slp);

            TextView s2 = new TextView(a);
            s2.setText(site);
            s2.setTextColor(TEXT);
            s2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            s2.setTypeface(Typeface.DEFAULT_BOLD);
            s2.setGravity(Gravity.CENTER);

            GradientDrawable pill = new GradientDrawable();
            pill.setColor(BG);
            pill.setCornerRadius(dp(a, 20));
            pill.setStroke(1, LINE);
            s2.setBackgroundDrawable(pill);
            s2.setPadding(dp(a, 18), dp(a, 9), dp(a, 18), dp(a, 9));

            // The site pill and the activate button both open the same support address through
            // OpenSite.
            s2.setOnClickListener(new OpenSite(site));

            LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sp.topMargin = dp(a, 6);
            box.addView(s2, sp);

            TextView activate = new TextView(a);
            activate.setText(Translator.translate(a, Translator.ACTIVATE));
            activate.setTextColor(BG);
            activate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            activate.setTypeface(Typeface.DEFAULT_BOLD);
            activate.setGravity(Gravity.CENTER);

            GradientDrawable abg = new GradientDrawable();
            abg.setColor(ACCENT);
            abg.setCornerRadius(dp(a, 23));
            activate.setBackgroundDrawable(abg);
            activate.setOnClickListener(new OpenSite(site));

            LinearLayout.LayoutParams ap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(a, 46));
            ap.topMargin = dp(a, 12);
            ap.leftMargin = dp(a, 44);
            ap.rightMargin = dp(a, 44);
            box.addView(activate, ap);

            TextView exit = new TextView(a);
            exit.setText(Translator.translate(a, Translator.EXIT));
            exit.setTextColor(MUTED);
            exit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            exit.setGravity(Gravity.CENTER);
            exit.setPadding(0, dp(a, 12), 0, 0);
            // Exit ends the task's activities through finishAffinity, not only this one.
            exit.setOnClickListener(new ExitClick(a));
            box.addView(exit);

            // fillViewport makes the box fill tall screens while the ScrollView keeps it reachable
            // on short ones.
            ScrollView sv = new ScrollView(a);
            sv.setFillViewport(true);
            sv.addView(box);

            root.addView(sv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The root is added straight to the decor view above the activity content, at
            // match-parent size. Focus is requested after attaching so back and escape reach the
            // key listener.
            ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
            decor.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            root.requestFocus();

            Log.i(TAG, "licenca blokirana: " + s.status);
        } catch (Throwable t) {
            Log.e(TAG, "blokada greska", t);
        }
    }

    /**
     * Clears the shared references first, then detaches the view from whatever parent it has.
     * Calling it with nothing shown is a no-op, and any exception is swallowed.
     */
    static void unblock() {
        View v = sBlockView;
        sBlockView = null;
        sBlockOwner = null;

        if (v == null) {
            return;
        }

        try {
            ViewParent vp = v.getParent();
            if (vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(v);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shows a QR image in an ImageView. A URL equal to the cached one is applied synchronously;
     * any other URL starts a new download thread on each call.
     */
    static void loadQr(final ImageView target, final String url) {
        if (target == null || url == null) {
            return;
        }

        if (sQrBitmap != null && url.equals(sQrBitmapUrl)) {
            target.setImageBitmap(sQrBitmap);
            return;
        }

        new Thread(new QrLoader(target, url), "dorvetia-qr").start();
    }

    /**
     * Returns the cached add_playlist permission immediately. Only 1 allows, so the default -1 (no
     * server answer yet) and 0 both deny. A stale cache starts a refresh whose result only later
     * calls see.
     */
    public static boolean addPlaylistAllowed(Context ctx) {
        State s = load(ctx);

        if (s.fetchedAt == 0L || System.currentTimeMillis() - s.fetchedAt > REFRESH_MS) {
            refresh(ctx);
        }

        return s.addPlaylist == 1;
    }

    /**
     * Puts a QR code on the playlist screen whatever its layout. A native image_qr ImageView gets
     * the QR plus the white logo. Otherwise an image_logo WebView is repainted. Otherwise an
     * image_logo ImageView gets the QR and, because hasQrView is false in that case, a floating
     * overlay is ensured too.
     */
    static void harden(Activity a) {
        if (a == null || a.isFinishing()) {
            return;
        }

        if (a.getClass().getSimpleName().indexOf("ChangePlaylist") < 0) {
            return;
        }

        try {
            // When the layout has its own QR view, a floating overlay left from an earlier call is
            // removed, so two codes are not shown together.
            if (hasQrView(a)) {
                removeQrOverlay();
            }

            View imgView = a.findViewById(id(a, "image_qr"));
            if (imgView instanceof ImageView) {
                ImageView iv = (ImageView) imgView;
                String qrUrl = QrUrl.build(a);

                // The per-view URL record stops a reload on every resume and HardenTask run; a
                // different URL triggers a new load.
                String oldImgUrl = QR_IMAGE_URL.get(iv);
                if (oldImgUrl == null || !oldImgUrl.equals(qrUrl)) {
                    QR_IMAGE_URL.put(iv, qrUrl);
                    loadQr(iv, qrUrl);
                }

                View logoImg = a.findViewById(id(a, "image_logo"));
                if (logoImg instanceof ImageView) {
                    int wm = drawable(a, "logowhite");
                    if (wm != 0) {
                        ((ImageView) logoImg).setImageResource(wm);
                    }
                }

                // Returning here skips the WebView and overlay branches entirely.
                return;
            }

            View qrv = a.findViewById(id(a, "image_logo"));
            if (qrv instanceof WebView) {
                WebView qw = (WebView) qrv;

                // The client is replaced only when it is not already a SafeQrClient; interaction
                // is disabled on every pass.
                if (!(qw.getWebViewClient() instanceof SafeQrClient)) {
                    qw.setWebViewClient(new SafeQrClient());
                }

                qw.setClickable(false);
                qw.setFocusable(false);
                qw.setLongClickable(false);
                qw.setOnLongClickListener(null);

                paintQr(a, qw);
                return;
            } else if (qrv instanceof ImageView) {
                String qrUrl = QrUrl.build(a);
                if (!qrUrl.equals(sQrImageViewUrl)) {
                    sQrImageViewUrl = qrUrl;
                    loadQr((ImageView) qrv, qrUrl);
                }
            }

            // Reached in the logo-ImageView case and when neither id resolves to a view that can
            // show a QR.
            ensureQrOverlay(a);
        } catch (Throwable t) {
            Log.e(TAG, "harden greska", t);
        }
    }

    /**
     * Adds a 132 dp white QR box to the bottom right of the decor view, 18 dp from the edges, on a
     * playlist screen with no QR view of its own. An attached overlay already owned by this
     * activity is reused and reloaded only when the URL differs.
     */
    static void ensureQrOverlay(Activity a) {
        if (a == null || a.isFinishing()) {
            return;
        }

        if (a.getClass().getSimpleName().indexOf("ChangePlaylist") < 0) {
            return;
        }

        if (hasQrView(a)) {
            return;
        }

        String qrUrl = QrUrl.build(a);

        // An overlay owned by another activity, or one with no parent, falls through, and a new
        // box is built for this activity.
        if (sQrOverlay != null && sQrOverlayOwner == a && sQrOverlay.getParent() != null) {
            if (sQrOverlayImage != null && !qrUrl.equals(sQrOverlayUrl)) {
                sQrOverlayUrl = qrUrl;
                loadQr(sQrOverlayImage, qrUrl);
            }

            return;
        }

        try {
            ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
            if (decor == null) {
                return;
            }

            FrameLayout box = new FrameLayout(a);

            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFFFFFFFF);
            bg.setCornerRadius(dp(a, 10));
            box.setBackgroundDrawable(bg);
            box.setPadding(dp(a, 6), dp(a, 6), dp(a, 6), dp(a, 6));

            ImageView iv = new ImageView(a);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setBackgroundColor(0xFFFFFFFF);
            box.addView(iv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(dp(a, 132), dp(a, 132));
            p.gravity = Gravity.END | Gravity.BOTTOM;
            p.rightMargin = dp(a, 18);
            p.bottomMargin = dp(a, 18);

            decor.addView(box, p);

            // The shared fields are set only after addView succeeds, so a failed attach leaves the
            // previous references unchanged.
            sQrOverlay = box;
            sQrOverlayOwner = a;
            sQrOverlayImage = iv;
            sQrOverlayUrl = qrUrl;

            loadQr(iv, qrUrl);
            Log.i(TAG, "QR overlay dodan");
        } catch (Throwable t) {
            Log.e(TAG, "QR overlay", t);
        }
    }

    /**
     * True when image_logo is a WebView or image_qr is an ImageView. An unresolved id, a view of
     * another type, or an exception gives false.
     */
    static boolean hasQrView(Activity a) {
        try {
            if (a.findViewById(id(a, "image_logo")) instanceof WebView) {
                return true;
            }

            if (a.findViewById(id(a, "image_qr")) instanceof ImageView) {
                return true;
            }
        } catch (Throwable t) {
        }

        return false;
    }

    /**
     * Same pattern as unblock: clear all overlay fields, then detach the view if it still has a
     * parent. sQrImageViewUrl is left as it is.
     */
    static void removeQrOverlay() {
        View v = sQrOverlay;
        sQrOverlay = null;
        sQrOverlayImage = null;
        sQrOverlayOwner = null;
        sQrOverlayUrl = null;

        if (v == null) {
            return;
        }

        try {
            ViewParent vp = v.getParent();
            if (vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(v);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Loads the QR into a WebView as inline HTML and forces it to 108 dp. The two steps have
     * separate try blocks, so a failed load still resizes.
     */
    static void paintQr(Activity a, WebView qw) {
        if (a == null || qw == null) {
            return;
        }

        try {
            String qrUrl = QrUrl.build(a);
            String oldQrUrl = QR_URL.get(qw);

            // Already showing this QR as inline HTML; nothing to repaint or resize.
            if (qw.getUrl() == null && oldQrUrl != null && oldQrUrl.equals(qrUrl)) {
                return;
            }

            // The URL is recorded before loading, so a later call with the same URL returns early
            // while the WebView still reports no page URL.
            QR_URL.put(qw, qrUrl);

            GradientDrawable qwBg = new GradientDrawable();
            qwBg.setColor(0xFFFFFFFF);
            qwBg.setCornerRadius(dp(a, 8));
            qw.setBackgroundDrawable(qwBg);
            qw.setPadding(dp(a, 2), dp(a, 2), dp(a, 2), dp(a, 2));

            String html = "<html><body style='margin:0;background:#ffffff'><img src='" + qrUrl + "' style='width:100%;height:100%'></body></html>";
            qw.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } catch (Throwable t) {
            Log.e(TAG, "QR load", t);
        }

        // Runs even when building or loading the HTML failed above.
        try {
            ViewGroup.LayoutParams qwp = qw.getLayoutParams();
            qwp.width = dp(a, 108);
            qwp.height = dp(a, 108);
            qw.setLayoutParams(qwp);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest integer: 108 dp at density 1.5 gives 108 *
     * 1.5 + 0.5 = 162.5, truncated to 162. If resources cannot be read, the dp value is returned
     * unscaled.
     */
    static int dp(Context c, float v) {
        try {
            return (int) (v * c.getResources().getDisplayMetrics().density + 0.5f);
        } catch (Throwable t) {
            return (int) v;
        }
    }

    /**
     * Licence snapshot as stored in preferences. Each string starts non-null, so code that reads a
     * State from load can call length() on expire and status.
     */
    static final class State {
        String status = "";
        String expire = "";
        String support = "";
        int days = 0;
        boolean blocked = false;
        /**
         * -1 means the server has not answered, 0 denies adding a playlist, and 1 allows it.
         */
        int addPlaylist = -1;
        /**
         * Wall-clock time of the last successful parse that was saved; 0 means never fetched.
         */
        long fetchedAt = 0L;

        /**
         * Checks the blocked flag first, then a trimmed, case-insensitive status of expired,
         * blocked, suspended or inactive, then the expiry date. An expire string under 10
         * characters, or one that cannot be parsed, counts as not expired.
         */
        boolean expired() {
            if (blocked) {
                return true;
            }

            String s = status == null ? "" : status.trim().toLowerCase(Locale.US);

            if ("expired".equals(s) || "blocked".equals(s) || "suspended".equals(s) || "inactive".equals(s)) {
                return true;
            }

            if (expire == null || expire.trim().length() < 10) {
                return false;
            }

            try {
                String raw = expire.trim();
                // Values of 19 or more characters are read as yyyy-MM-dd HH:mm:ss from their first
                // 19 characters; 10 to 18 characters use only the first 10 as a date. Parsing uses
                // the device's default time zone.
                boolean withTime = raw.length() >= 19;

                SimpleDateFormat sdf = new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.US);

                Date d = sdf.parse(withTime ? raw.substring(0, 19) : raw.substring(0, 10));

                if (d != null) {
                    long end = d.getTime();

                    // A date without time stays valid until the end of that day.
                    if (!withTime) {
                        // 86399000 ms is 23 h 59 min 59 s, so a date-only value expires one second
                        // before the following midnight.
                        end += 86399000L;
                    }

                    return end < System.currentTimeMillis();
                }
            } catch (Throwable ignored) {
            }

            return false;
        }

        /**
         * Exact, case-sensitive match, unlike the status test in expired().
         */
        boolean trial() {
            return "trial".equals(status);
        }

        /**
         * Stale when never fetched or older than REFRESH_MS; apply and Delayed refresh rather than
         * act on stale data.
         */
        boolean stale() {
            return fetchedAt == 0L || System.currentTimeMillis() - fetchedAt > REFRESH_MS;
        }
    }

    /**
     * Localized strings for the lock screen and the playlist decoration, indexed by language row
     * and message key.
     */
    static final class Translator {
        /**
         * Keys are column indexes into each TEXT row. HELP has no column there; help() reads
         * HELP_TEXT instead.
         */
        static final int BADGE = 0;
        static final int ACTIVE = 1;
        static final int VALID = 2;
        static final int TRIAL_TEXT = 3;
        static final int EXP_TITLE = 4;
        static final int EXP_TEXT = 5;
        static final int EXP_WHEN = 6;
        static final int LOCK_TITLE = 7;
        static final int LOCK_TEXT = 8;
        static final int ACTIVATE = 9;
        static final int EXIT = 10;
        static final int SCAN = 11;
        static final int HELP = 12;

        /**
         * Language codes in the same order as the rows of TEXT and HELP_TEXT; index() returns a
         * position in this list.
         */
        private static final String[] LANGS = {
            "en", "hr", "bs", "sr", "sl", "de", "tr", "fr",
            "ar", "pt", "uk", "el", "da", "hi", "it", "es", "bg"
        };

        /**
         * Each row has 12 entries for keys 0 to 11. The TRIAL_TEXT entry carries a %d for days and
         * a %s for the date, which trialText fills.
         */
        static final String[][] TEXT = {
            {
                "Your MAC is in the free trial",
                "License active",
                "Valid until",
                "You can use the app free of charge for %d more days. Trial ends on %s.",
                "Your free trial has ended",
                "Thank you for using DorveTia. The free trial for this device has ended. Activate the device to keep watching - it only takes a minute.",
                "Trial ended on",
                "This device is blocked",
                "This device has been blocked. Contact support or activate it using the link below.",
                "Activate device",
                "Exit",
                "Scan the QR code or open the link below"
            },
            {
                "Vas MAC je u probnom periodu",
                "Licenca je aktivna",
                "Vrijedi do",
                "Aplikaciju mozete besplatno koristiti jos %d dana. Probni period istjece %s.",
                "Probni period je istekao",
                "Hvala sto koristite DorveTia. Besplatni probni period za ovaj uredjaj je zavrsen. Aktivirajte uredjaj da nastavite gledati - potrebno je samo nekoliko sekundi.",
                "Probni period je istekao",
                "Uredjaj je blokiran",
                "Ovaj uredjaj je blokiran. Kontaktirajte podrsku ili ga aktivirajte preko linka ispod.",
                "Aktiviraj uredjaj",
                "Izlaz",
                "Skenirajte QR kod ili otvorite link ispod"
            },
            {
                "Vas MAC je u probnom periodu",
                "Licenca je aktivna",
                "Vazi do",
                "Aplikaciju mozete besplatno koristiti jos %d dana. Probni period istice %s.",
                "Probni period je istekao",
                "Hvala sto koristite DorveTia. Besplatni probni period za ovaj uredjaj je zavrsen. Aktivirajte uredjaj da nastavite gledati - potrebno je samo nekoliko sekundi.",
                "Probni period je istekao",
                "Uredjaj je blokiran",
                "Ovaj uredjaj je blokiran. Kontaktirajte podrsku ili ga aktivirajte preko linka ispod.",
                "Aktiviraj uredjaj",
                "Izlaz",
                "Skenirajte QR kod ili otvorite link ispod"
            },
            {
                "Vas MAC je u probnom periodu",
                "Licenca je aktivna",
                "Vazi do",
                "Aplikaciju mozete besplatno koristiti jos %d dana. Probni period istice %s.",
                "Probni period je istekao",
                "Hvala sto koristite DorveTia. Besplatni probni period za ovaj uredjaj je zavrsen. Aktivirajte uredjaj da nastavite da gledate - potrebno je samo nekoliko sekundi.",
                "Probni period je istekao",
                "Uredjaj je blokiran",
                "Ovaj uredjaj je blokiran. Kontaktirajte podrsku ili ga aktivirajte preko linka ispod.",
                "Aktiviraj uredjaj",
                "Izlaz",
                "Skenirajte QR kod ili otvorite link ispod"
            },
            {
                "Vas MAC je v poskusnem obdobju",
                "Licenca je aktivna",
                "Velja do",
                "Aplikacijo lahko brezplacno uporabljate se %d dni. Poskusno obdobje potece %s.",
                "Poskusno obdobje je poteklo",
                "Hvala, da uporabljate DorveTia. Brezplacno poskusno obdobje za to napravo je poteklo. Aktivirajte napravo za nadaljnje gledanje - traja le minuto.",
                "Poskusno obdobje je poteklo",
                "Naprava je blokirana",
                "Ta naprava je blokirana. Obrnite se na podporo ali jo aktivirajte s spodnjo povezavo.",
                "Aktiviraj napravo",
                "Izhod",
                "Skenirajte QR kodo ali odprite spodnjo povezavo"
            },
            {
                "Ihre MAC ist im Testzeitraum",
                "Lizenz aktiv",
                "Gultig bis",
                "Die App kann noch %d Tage kostenlos genutzt werden. Testzeitraum endet am %s.",
                "Testzeitraum abgelaufen",
                "Danke, dass Sie DorveTia nutzen. Der kostenlose Testzeitraum fur dieses Gerat ist beendet. Aktivieren Sie das Gerat, um weiterzuschauen - es dauert nur eine Minute.",
                "Testzeitraum endete am",
                "Gerat gesperrt",
                "Dieses Gerat wurde gesperrt. Kontaktieren Sie den Support oder aktivieren Sie es uber den Link unten.",
                "Gerat aktivieren",
                "Beenden",
                "QR-Code scannen oder Link unten offnen"
            },
            {
                "MAC adresiniz deneme surumunde",
                "Lisans aktif",
                "Gecerlilik",
                "Uygulamayi %d gun daha ucretsiz kullanabilirsiniz. Deneme %s tarihinde bitiyor.",
                "Deneme sureniz doldu",
                "DorveTia kullandiginiz icin tesekkurler. Bu cihaz icin ucretsiz deneme suresi doldu. Izlemeye devam etmek icin cihazi etkinlestirin - sadece bir dakika surer.",
                "Deneme bitis",
                "Cihaz kilitli",
                "Bu cihaz kilitlendi. Destek ile iletisime gecin veya asagidaki baglanti ile etkinlestirin.",
                "Cihazi etkinlestir",
                "Cikis",
                "QR kodu tarayin veya asagidaki baglantiyi acin"
            },
            {
                "Votre MAC est en periode d'essai",
                "Licence active",
                "Valide jusqu'au",
                "Vous pouvez utiliser l'application gratuitement encore %d jours. L'essai se termine le %s.",
                "Votre periode d'essai est terminee",
                "Merci d'utiliser DorveTia. La periode d'essai gratuite de cet appareil est terminee. Activez l'appareil pour continuer a regarder - cela ne prend qu'une minute.",
                "Essai termine le",
                "Appareil bloque",
                "Cet appareil a ete bloque. Contactez le support ou activez-le avec le lien ci-dessous.",
                "Activer l'appareil",
                "Quitter",
                "Scannez le QR code ou ouvrez le lien ci-dessous"
            },
            {
                "\u0639\u0646\u0648\u0627\u0646 MAC \u0641\u064a \u0641\u062a\u0631\u0629 \u062a\u062c\u0631\u064a\u0628\u064a\u0629",
                "\u0627\u0644\u062a\u0631\u062e\u064a\u0635 \u0646\u0634\u0637",
                "\u0635\u0627\u0644\u062d \u062d\u062a\u0649",
                "\u064a\u0645\u0643\u0646\u0643 \u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0645\u062c\u0627\u0646\u0627 \u0644\u0645\u062f\u0629 %d \u0627\u064a\u0627\u0645. \u062a\u0646\u062a\u0647\u064a \u0627\u0644\u0641\u062a\u0631\u0629 \u0627\u0644\u062a\u062c\u0631\u064a\u0628\u064a\u0629 \u0641\u064a %s.",
                "\u0627\u0646\u062a\u0647\u062a \u0627\u0644\u0641\u062a\u0631\u0629 \u0627\u0644\u062a\u062c\u0631\u064a\u0628\u064a\u0629",
                "\u0634\u0643\u0631\u0627 \u0644\u0627\u0633\u062a\u062e\u062f\u0627\u0645\u0643 DorveTia. \u0627\u0646\u062a\u0647\u062a \u0627\u0644\u0641\u062a\u0631\u0629 \u0627\u0644\u062a\u062c\u0631\u064a\u0628\u064a\u0629 \u0627\u0644\u0645\u062c\u0627\u0646\u064a\u0629 \u0644\u0647\u0630\u0627 \u0627\u0644\u062c\u0647\u0627\u0632. \u0642\u0645 \u0628\u062a\u0641\u0639\u064a\u0644 \u0627\u0644\u062c\u0647\u0627\u0632 \u0644\u0645\u062a\u0627\u0628\u0639\u0629 \u0627\u0644\u0645\u0634\u0627\u0647\u062f\u0629 - \u0644\u0646 \u064a\u0633\u062a\u063a\u0631\u0642 \u0633\u0648\u0649 \u062f\u0642\u064a\u0642\u0629.",
                "\u0627\u0646\u062a\u0647\u062a \u0641\u064a",
                "\u0627\u0644\u062c\u0647\u0627\u0632 \u0645\u062d\u0638\u0648\u0631",
                "\u062a\u0645 \u062d\u0638\u0631 \u0647\u0630\u0627 \u0627\u0644\u062c\u0647\u0627\u0632. \u0627\u062a\u0635\u0644 \u0628\u0627\u0644\u062f\u0639\u0645 \u0627\u0648 \u0642\u0645 \u0628\u062a\u0641\u0639\u064a\u0644\u0647 \u0639\u0628\u0631 \u0627\u0644\u0631\u0627\u0628\u0637 \u0627\u062f\u0646\u0627\u0647.",
                "\u062a\u0641\u0639\u064a\u0644 \u0627\u0644\u062c\u0647\u0627\u0632",
                "\u062e\u0631\u0648\u062c",
                "\u0627\u0645\u0633\u062d \u0631\u0645\u0632 QR \u0627\u0648 \u0627\u0641\u062a\u062d \u0627\u0644\u0631\u0627\u0628\u0637 \u0627\u062f\u0646\u0627\u0647"
            },
            {
                "Seu MAC esta em teste gratis",
                "Licenca ativa",
                "Valido ate",
                "Voce pode usar o aplicativo gratis por mais %d dias. O teste termina em %s.",
                "Seu teste gratis terminou",
                "Obrigado por usar o DorveTia. O teste gratis deste dispositivo terminou. Ative o dispositivo para continuar assistindo - leva apenas um minuto.",
                "Teste terminou em",
                "Dispositivo bloqueado",
                "Este dispositivo foi bloqueado. Contate o suporte ou ative-o pelo link abaixo.",
                "Ativar dispositivo",
                "Sair",
                "Escaneie o QR code ou abra o link abaixo"
            },
            {
                "\u0412\u0430\u0448 MAC \u0443 \u043f\u0440\u043e\u0431\u043d\u043e\u043c\u0443 \u043f\u0435\u0440\u0456\u043e\u0434\u0456",
                "\u041b\u0456\u0446\u0435\u043d\u0437\u0456\u044f \u0430\u043a\u0442\u0438\u0432\u043d\u0430",
                "\u0414\u0456\u0454 \u0434\u043e",
                "\u0414\u043e\u0434\u0430\u0442\u043e\u043a \u043c\u043e\u0436\u043d\u0430 \u0431\u0435\u0437\u043a\u043e\u0448\u0442\u043e\u0432\u043d\u043e \u0432\u0438\u043a\u043e\u0440\u0438\u0441\u0442\u043e\u0432\u0443\u0432\u0430\u0442\u0438 \u0449\u0435 %d \u0434\u043d\u0456\u0432. \u041f\u0440\u043e\u0431\u043d\u0438\u0439 \u043f\u0435\u0440\u0456\u043e\u0434 \u0437\u0430\u0432\u0435\u0440\u0448\u0443\u0454\u0442\u044c\u0441\u044f %s.",
                "\u041f\u0440\u043e\u0431\u043d\u0438\u0439 \u043f\u0435\u0440\u0456\u043e\u0434 \u0437\u0430\u0432\u0435\u0440\u0448\u0438\u0432\u0441\u044f",
                "\u0414\u044f\u043a\u0443\u0454\u043c\u043e, \u0449\u043e \u043a\u043e\u0440\u0438\u0441\u0442\u0443\u0454\u0442\u0435\u0441\u044c DorveTia. \u0411\u0435\u0437\u043a\u043e\u0448\u0442\u043e\u0432\u043d\u0438\u0439 \u043f\u0440\u043e\u0431\u043d\u0438\u0439 \u043f\u0435\u0440\u0456\u043e\u0434 \u0434\u043b\u044f \u0446\u044c\u043e\u0433\u043e \u043f\u0440\u0438\u0441\u0442\u0440\u043e\u044e \u0437\u0430\u0432\u0435\u0440\u0448\u0438\u0432\u0441\u044f. \u0410\u043a\u0442\u0438\u0432\u0443\u0439\u0442\u0435 \u043f\u0440\u0438\u0441\u0442\u0440\u0456\u0439, \u0449\u043e\u0431 \u043f\u0440\u043e\u0434\u043e\u0432\u0436\u0438\u0442\u0438 \u043f\u0435\u0440\u0435\u0433\u043b\u044f\u0434 - \u0446\u0435 \u0437\u0430\u0439\u043c\u0435 \u043b\u0438\u0448\u0435 \u0445\u0432\u0438\u043b\u0438\u043d\u0443.",
                "\u041f\u0440\u043e\u0431\u043d\u0438\u0439 \u043f\u0435\u0440\u0456\u043e\u0434 \u0437\u0430\u0432\u0435\u0440\u0448\u0438\u0432\u0441\u044f",
                "\u041f\u0440\u0438\u0441\u0442\u0440\u0456\u0439 \u0437\u0430\u0431\u043b\u043e\u043a\u043e\u0432\u0430\u043d\u043e",
                "\u0426\u0435\u0439 \u043f\u0440\u0438\u0441\u0442\u0440\u0456\u0439 \u0437\u0430\u0431\u043b\u043e\u043a\u043e\u0432\u0430\u043d\u043e. \u0417\u0432\u0435\u0440\u043d\u0456\u0442\u044c\u0441\u044f \u0434\u043e \u043f\u0456\u0434\u0442\u0440\u0438\u043c\u043a\u0438 \u0430\u0431\u043e \u0430\u043a\u0442\u0438\u0432\u0443\u0439\u0442\u0435 \u0439\u043e\u0433\u043e \u0437\u0430 \u043f\u043e\u0441\u0438\u043b\u0430\u043d\u043d\u044f\u043c \u043d\u0438\u0436\u0447\u0435.",
                "\u0410\u043a\u0442\u0438\u0432\u0443\u0432\u0430\u0442\u0438 \u043f\u0440\u0438\u0441\u0442\u0440\u0456\u0439",
                "\u0412\u0438\u0445\u0456\u0434",
                "\u0421\u043a\u0430\u043d\u0443\u0439\u0442\u0435 QR-\u043a\u043e\u0434 \u0430\u0431\u043e \u0432\u0456\u0434\u043a\u0440\u0438\u0439\u0442\u0435 \u043f\u043e\u0441\u0438\u043b\u0430\u043d\u043d\u044f \u043d\u0438\u0436\u0447\u0435"
            },
            {
                "\u03a4\u03bf MAC \u03c3\u03b1\u03c2 \u03b5\u03af\u03bd\u03b1\u03b9 \u03c3\u03b5 \u03b4\u03bf\u03ba\u03b9\u03bc\u03b7",
                "\u0391\u03b4\u03b5\u03b9\u03b1 \u03b5\u03bd\u03b5\u03c1\u03b3\u03b7",
                "\u0399\u03c3\u03c7\u03c5\u03b5\u03b9 \u03b5\u03c9\u03c2",
                "\u039c\u03c0\u03bf\u03c1\u03b5\u03b9\u03c4\u03b5 \u03bd\u03b1 \u03c7\u03c1\u03b7\u03c3\u03b9\u03bc\u03bf\u03c0\u03bf\u03b9\u03b7\u03c3\u03b5\u03c4\u03b5 \u03c4\u03b7\u03bd \u03b5\u03c6\u03b1\u03c1\u03bc\u03bf\u03b3\u03b7 \u03b4\u03c9\u03c1\u03b5\u03b1\u03bd \u03b3\u03b9\u03b1 %d \u03b1\u03ba\u03bf\u03bc\u03b7 \u03b7\u03bc\u03b5\u03c1\u03b5\u03c2. \u0397 \u03b4\u03bf\u03ba\u03b9\u03bc\u03b7 \u03bb\u03b7\u03b3\u03b5\u03b9 \u03c3\u03c4\u03b9\u03c2 %s.",
                "\u0397 \u03b4\u03bf\u03ba\u03b9\u03bc\u03b7 \u03c3\u03b1\u03c2 \u03b5\u03bb\u03b7\u03be\u03b5",
                "\u0395\u03c5\u03c7\u03b1\u03c1\u03b9\u03c3\u03c4\u03bf\u03c5\u03bc\u03b5 \u03c0\u03bf\u03c5 \u03c7\u03c1\u03b7\u03c3\u03b9\u03bc\u03bf\u03c0\u03bf\u03b9\u03b5\u03b9\u03c4\u03b5 \u03c4\u03bf DorveTia. \u0397 \u03b4\u03c9\u03c1\u03b5\u03b1\u03bd \u03b4\u03bf\u03ba\u03b9\u03bc\u03b7 \u03b3\u03b9\u03b1 \u03b1\u03c5\u03c4\u03b7 \u03c4\u03b7 \u03c3\u03c5\u03c3\u03ba\u03b5\u03c5\u03b7 \u03b5\u03bb\u03b7\u03be\u03b5. \u0395\u03bd\u03b5\u03c1\u03b3\u03bf\u03c0\u03bf\u03b9\u03b7\u03c3\u03c4\u03b5 \u03c4\u03b7 \u03c3\u03c5\u03c3\u03ba\u03b5\u03c5\u03b7 \u03b3\u03b9\u03b1 \u03bd\u03b1 \u03c3\u03c5\u03bd\u03b5\u03c7\u03b9\u03c3\u03b5\u03c4\u03b5 - \u03c7\u03c1\u03b5\u03b9\u03b1\u03b6\u03b5\u03c4\u03b1\u03b9 \u03bc\u03bf\u03bd\u03bf \u03b5\u03bd\u03b1 \u03bb\u03b5\u03c0\u03c4\u03bf.",
                "\u0397 \u03b4\u03bf\u03ba\u03b9\u03bc\u03b7 \u03b5\u03bb\u03b7\u03be\u03b5 \u03c3\u03c4\u03b9\u03c2",
                "\u0397 \u03c3\u03c5\u03c3\u03ba\u03b5\u03c5\u03b7 \u03b5\u03b9\u03bd\u03b1\u03b9 \u03ba\u03bb\u03b5\u03b9\u03b4\u03c9\u03bc\u03b5\u03bd\u03b7",
                "\u0391\u03c5\u03c4\u03b7 \u03b7 \u03c3\u03c5\u03c3\u03ba\u03b5\u03c5\u03b7 \u03b5\u03c7\u03b5\u03b9 \u03ba\u03bb\u03b5\u03b9\u03b4\u03c9\u03b8\u03b5\u03b9. \u0395\u03c0\u03b9\u03ba\u03bf\u03b9\u03bd\u03c9\u03bd\u03b7\u03c3\u03c4\u03b5 \u03bc\u03b5 \u03c4\u03b7\u03bd \u03c5\u03c0\u03bf\u03c3\u03c4\u03b7\u03c1\u03b9\u03be\u03b7 \u03ae \u03b5\u03bd\u03b5\u03c1\u03b3\u03bf\u03c0\u03bf\u03b9\u03b7\u03c3\u03c4\u03b5 \u03c4\u03b7\u03bd \u03bc\u03b5 \u03c4\u03bf\u03bd \u03c0\u03b1\u03c1\u03b1\u03ba\u03b1\u03c4\u03c9 \u03c3\u03c5\u03bd\u03b4\u03b5\u03c3\u03bc\u03bf.",
                "\u0395\u03bd\u03b5\u03c1\u03b3\u03bf\u03c0\u03bf\u03b9\u03b7\u03c3\u03b7 \u03c3\u03c5\u03c3\u03ba\u03b5\u03c5\u03b7\u03c2",
                "\u0395\u03be\u03bf\u03b4\u03bf\u03c2",
                "\u03a3\u03b1\u03c1\u03c9\u03c3\u03c4\u03b5 \u03c4\u03bf QR code \u03ae \u03b1\u03bd\u03bf\u03b9\u03be\u03c4\u03b5 \u03c4\u03bf\u03bd \u03c3\u03c5\u03bd\u03b4\u03b5\u03c3\u03bc\u03bf \u03c0\u03b1\u03c1\u03b1\u03ba\u03b1\u03c4\u03c9"
            },
            {
                "Din MAC er i proveperioden",
                "Licens aktiv",
                "Gyldig til",
                "Du kan bruge appen gratis i %d dage endnu. Proveperioden slutter den %s.",
                "Din proveperiode er udlobet",
                "Tak fordi du bruger DorveTia. Proveperioden for denne enhed er udlobet. Aktiv\u00e9r enheden for at fortsaette - det tager kun et minut.",
                "Proveperioden sluttede",
                "Enheden er blokeret",
                "Denne enhed er blevet blokeret. Kontakt support eller aktiv\u00e9r den via linket nedenfor.",
                "Aktiv\u00e9r enhed",
                "Afslut",
                "Scan QR-koden eller abn linket nedenfor"
            },
            {
                "\u0906\u092a\u0915\u093e MAC \u0928\u093f\u0903\u0936\u0941\u0932\u094d\u0915 \u092a\u0930\u0940\u0915\u094d\u0937\u0923 \u092e\u0947\u0902 \u0939\u0948",
                "\u0932\u093e\u0907\u0938\u0947\u0902\u0938 \u0938\u0915\u094d\u0930\u093f\u092f",
                "\u0935\u0948\u0927 \u0939\u0948",
                "\u0906\u092a \u0910\u092a %d \u0926\u093f\u0928 \u0914\u0930 \u0928\u093f\u0903\u0936\u0941\u0932\u094d\u0915 \u0909\u092a\u092f\u094b\u0917 \u0915\u0930 \u0938\u0915\u0924\u0947 \u0939\u0948\u0902\u0964 \u092a\u0930\u0940\u0915\u094d\u0937\u0923 %s \u0915\u094b \u0938\u092e\u093e\u092a\u094d\u0924 \u0939\u094b\u0917\u093e\u0964",
                "\u0906\u092a\u0915\u093e \u0928\u093f\u0903\u0936\u0941\u0932\u094d\u0915 \u092a\u0930\u0940\u0915\u094d\u0937\u0923 \u0938\u092e\u093e\u092a\u094d\u0924 \u0939\u094b \u0917\u092f\u093e",
                "DorveTia \u0909\u092a\u092f\u094b\u0917 \u0915\u0930\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0927\u0928\u094d\u092f\u0935\u093e\u0926\u0964 \u0907\u0938 \u0921\u093f\u0935\u093e\u0907\u0938 \u0915\u093e \u0928\u093f\u0903\u0936\u0941\u0932\u094d\u0915 \u092a\u0930\u0940\u0915\u094d\u0937\u0923 \u0938\u092e\u093e\u092a\u094d\u0924 \u0939\u094b \u0917\u092f\u093e \u0939\u0948\u0964 \u0926\u0947\u0916\u0928\u093e \u091c\u093e\u0930\u0940 \u0930\u0916\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0921\u093f\u0935\u093e\u0907\u0938 \u0938\u0915\u094d\u0930\u093f\u092f \u0915\u0930\u0947\u0902 - \u0907\u0938\u092e\u0947\u0902 \u0915\u0947\u0935\u0932 \u090f\u0915 \u092e\u093f\u0928\u091f \u0932\u0917\u0924\u093e \u0939\u0948\u0964",
                "\u092a\u0930\u0940\u0915\u094d\u0937\u0923 \u0938\u092e\u093e\u092a\u094d\u0924",
                "\u0921\u093f\u0935\u093e\u0907\u0938 \u092c\u094d\u0932\u0949\u0915 \u0939\u0948",
                "\u092f\u0939 \u0921\u093f\u0935\u093e\u0907\u0938 \u092c\u094d\u0932\u0949\u0915 \u0915\u0930 \u0926\u093f\u092f\u093e \u0917\u092f\u093e \u0939\u0948\u0964 \u0938\u0939\u093e\u092f\u0924\u093e \u0938\u0947 \u0938\u0902\u092a\u0930\u094d\u0915 \u0915\u0930\u0947\u0902 \u092f\u093e \u0928\u0940\u091a\u0947 \u0926\u093f\u090f \u0932\u093f\u0902\u0915 \u0938\u0947 \u0938\u0915\u094d\u0930\u093f\u092f \u0915\u0930\u0947\u0902\u0964",
                "\u0921\u093f\u0935\u093e\u0907\u0938 \u0938\u0915\u094d\u0930\u093f\u092f \u0915\u0930\u0947\u0902",
                "\u092c\u093e\u0939\u0930",
                "QR \u0915\u094b\u0921 \u0938\u094d\u0915\u0948\u0928 \u0915\u0930\u0947\u0902 \u092f\u093e \u0928\u0940\u091a\u0947 \u0926\u093f\u092f\u093e \u0932\u093f\u0902\u0915 \u0916\u094b\u0932\u0947\u0902"
            },
            {
                "Il tuo MAC e in prova gratuita",
                "Licenza attiva",
                "Valida fino al",
                "Puoi usare l'app gratuitamente per altri %d giorni. La prova termina il %s.",
                "La tua prova gratuita e terminata",
                "Grazie per usare DorveTia. La prova gratuita per questo dispositivo e terminata. Attiva il dispositivo per continuare a guardare - bastano pochi secondi.",
                "Prova terminata il",
                "Dispositivo bloccato",
                "Questo dispositivo e stato bloccato. Contatta il supporto o attivalo con il link qui sotto.",
                "Attiva dispositivo",
                "Esci",
                "Scansiona il QR code o apri il link qui sotto"
            },
            {
                "Su MAC esta en prueba gratis",
                "Licencia activa",
                "Valida hasta",
                "Puede usar la app gratis %d dias mas. La prueba termina el %s.",
                "Su prueba gratis ha terminado",
                "Gracias por usar DorveTia. La prueba gratis de este dispositivo ha terminado. Active el dispositivo para seguir viendo - solo tarda un minuto.",
                "Prueba terminada el",
                "Dispositivo bloqueado",
                "Este dispositivo ha sido bloqueado. Contacte con soporte o activelo con el enlace de abajo.",
                "Activar dispositivo",
                "Salir",
                "Escanee el QR o abra el enlace de abajo"
            },
            {
                "\u0412\u0430\u0448\u0438\u044f\u0442 MAC \u0435 \u0432 \u043f\u0440\u043e\u0431\u0435\u043d \u043f\u0435\u0440\u0438\u043e\u0434",
                "\u041b\u0438\u0446\u0435\u043d\u0437\u044a\u0442 \u0435 \u0430\u043a\u0442\u0438\u0432\u0435\u043d",
                "\u0412\u0430\u043b\u0438\u0434\u0435\u043d \u0434\u043e",
                "\u041c\u043e\u0436\u0435\u0442\u0435 \u0434\u0430 \u0438\u0437\u043f\u043e\u043b\u0437\u0432\u0430\u0442\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435\u0442\u043e \u0431\u0435\u0437\u043f\u043b\u0430\u0442\u043d\u043e \u043e\u0449\u0435 %d \u0434\u043d\u0438. \u041f\u0440\u043e\u0431\u043d\u0438\u044f\u0442 \u043f\u0435\u0440\u0438\u043e\u0434 \u0438\u0437\u0442\u0438\u0447\u0430 \u043d\u0430 %s.",
                "\u041f\u0440\u043e\u0431\u043d\u0438\u044f\u0442 \u043f\u0435\u0440\u0438\u043e\u0434 \u0438\u0437\u0442\u0435\u0447\u0435",
                "\u0411\u043b\u0430\u0433\u043e\u0434\u0430\u0440\u0438\u043c \u0432\u0438, \u0447\u0435 \u0438\u0437\u043f\u043e\u043b\u0437\u0432\u0430\u0442\u0435 DorveTia. \u0411\u0435\u0437\u043f\u043b\u0430\u0442\u043d\u0438\u044f\u0442 \u043f\u0440\u043e\u0431\u0435\u043d \u043f\u0435\u0440\u0438\u043e\u0434 \u0437\u0430 \u0442\u043e\u0432\u0430 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e \u0438\u0437\u0442\u0435\u0447\u0435. \u0410\u043a\u0442\u0438\u0432\u0438\u0440\u0430\u0439\u0442\u0435 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e\u0442\u043e, \u0437\u0430 \u0434\u0430 \u043f\u0440\u043e\u0434\u044a\u043b\u0436\u0438\u0442\u0435 - \u043e\u0442\u043d\u0435\u043c\u0430 \u0441\u0430\u043c\u043e \u043c\u0438\u043d\u0443\u0442\u0430.",
                "\u041f\u0440\u043e\u0431\u043d\u0438\u044f\u0442 \u043f\u0435\u0440\u0438\u043e\u0434 \u0438\u0437\u0442\u0435\u0447\u0435 \u043d\u0430",
                "\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e\u0442\u043e \u0435 \u0431\u043b\u043e\u043a\u0438\u0440\u0430\u043d\u043e",
                "\u0422\u043e\u0432\u0430 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e \u0435 \u0431\u043b\u043e\u043a\u0438\u0440\u0430\u043d\u043e. \u0421\u0432\u044a\u0440\u0436\u0435\u0442\u0435 \u0441\u0435 \u0441 \u043f\u043e\u0434\u0434\u0440\u044a\u0436\u043a\u0430\u0442\u0430 \u0438\u043b\u0438 \u0433\u043e \u0430\u043a\u0442\u0438\u0432\u0438\u0440\u0430\u0439\u0442\u0435 \u0441 \u0432\u0440\u044a\u0437\u043a\u0430\u0442\u0430 \u043f\u043e-\u0434\u043e\u043b\u0443.",
                "\u0410\u043a\u0442\u0438\u0432\u0438\u0440\u0430\u0439 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e\u0442\u043e",
                "\u0418\u0437\u0445\u043e\u0434",
                "\u0421\u043a\u0430\u043d\u0438\u0440\u0430\u0439\u0442\u0435 QR \u043a\u043e\u0434 \u0438\u043b\u0438 \u043e\u0442\u0432\u043e\u0440\u0435\u0442\u0435 \u0432\u0440\u044a\u0437\u043a\u0430\u0442\u0430 \u043f\u043e-\u0434\u043e\u043b\u0443"
            }
        };

        /**
         * One help sentence per language, parallel to LANGS, shown above the link on the playlist
         * screen.
         */
        private static final String[] HELP_TEXT = {
            "To activate the app or change the list, scan the QR code below or visit:",
            "Za aktivaciju aplikacije ili promjenu liste skenirajte QR kod ispod ili posjetite:",
            "Za aktivaciju aplikacije ili promjenu liste skenirajte QR kod ispod ili posjetite:",
            "Za aktivaciju aplikacije ili promenu liste skenirajte QR kod ispod ili posetite:",
            "Za aktivacijo aplikacije ali spremembo seznama skenirajte QR kodo spodaj ali obiscite:",
            "Um die App zu aktivieren oder die Liste zu andern, QR-Code unten scannen oder besuchen Sie:",
            "Uygulamayi etkinlestirmek veya listeyi degistirmek icin asagidaki QR kodu tarayin ya da ziyaret edin:",
            "Pour activer l'app ou changer de liste, scannez le QR code ci-dessous ou visitez :",
            "\u0644\u062a\u0641\u0639\u064a\u0644 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0627\u0648 \u062a\u063a\u064a\u064a\u0631 \u0627\u0644\u0642\u0627\u0626\u0645\u0629 \u0627\u0645\u0633\u062d \u0631\u0645\u0632 QR \u0627\u062f\u0646\u0627\u0647 \u0627\u0648 \u0642\u0645 \u0628\u0632\u064a\u0627\u0631\u0629:",
            "Para ativar o app ou alterar a lista, escaneie o QR code abaixo ou visite:",
            "\u0429\u043e\u0431 \u0430\u043a\u0442\u0438\u0432\u0443\u0432\u0430\u0442\u0438 \u0434\u043e\u0434\u0430\u0442\u043e\u043a \u0430\u0431\u043e \u0437\u043c\u0456\u043d\u0438\u0442\u0438 \u0441\u043f\u0438\u0441\u043e\u043a, \u0441\u043a\u0430\u043d\u0443\u0439\u0442\u0435 QR-\u043a\u043e\u0434 \u043d\u0438\u0436\u0447\u0435 \u0430\u0431\u043e \u0432\u0456\u0434\u0432\u0456\u0434\u0430\u0439\u0442\u0435:",
            "\u0393\u03b9\u03b1 \u03b5\u03bd\u03b5\u03c1\u03b3\u03bf\u03c0\u03bf\u03b9\u03b7\u03c3\u03b7 \u03ae \u03b1\u03bb\u03bb\u03b1\u03b3\u03b7 \u03bb\u03b9\u03c3\u03c4\u03b1\u03c2, \u03c3\u03b1\u03c1\u03c9\u03c3\u03c4\u03b5 \u03c4\u03bf QR code \u03c0\u03b1\u03c1\u03b1\u03ba\u03b1\u03c4\u03c9 \u03ae \u03b5\u03c0\u03b9\u03c3\u03ba\u03b5\u03c6\u03b8\u03b5\u03b9\u03c4\u03b5:",
            "For at aktivere appen eller skifte liste, scan QR-koden nedenfor eller besog:",
            "\u0910\u092a \u0938\u0915\u094d\u0930\u093f\u092f \u0915\u0930\u0928\u0947 \u092f\u093e \u0938\u0942\u091a\u0940 \u092c\u0926\u0932\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0928\u0940\u091a\u0947 QR \u0915\u094b\u0921 \u0938\u094d\u0915\u0948\u0928 \u0915\u0930\u0947\u0902 \u092f\u093e \u091c\u093e\u090f\u0902:",
            "Per attivare l'app o cambiare lista, scansiona il QR qui sotto o visita:",
            "Para activar la app o cambiar la lista, escanee el QR de abajo o visite:",
            "\u0417\u0430 \u0430\u043a\u0442\u0438\u0432\u0438\u0440\u0430\u043d\u0435 \u043d\u0430 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435\u0442\u043e \u0438\u043b\u0438 \u0441\u043c\u044f\u043d\u0430 \u043d\u0430 \u0441\u043f\u0438\u0441\u044a\u043a\u0430 \u0441\u043a\u0430\u043d\u0438\u0440\u0430\u0439\u0442\u0435 QR \u043a\u043e\u0434\u0430 \u043f\u043e-\u0434\u043e\u043b\u0443 \u0438\u043b\u0438 \u043f\u043e\u0441\u0435\u0442\u0435\u0442\u0435:"
        };

        private Translator() {
        }

        /**
         * Picks the language row from the app's language_code preference first: trimmed,
         * lowercased and cut to two letters, so en-US becomes en. An absent or unknown code falls
         * back to the device locale's language, and then to row 0. An exception in either step
         * moves on to the next.
         */
        static int index(Context ctx) {
            try {
                SharedPreferences sp = ctx.getSharedPreferences("PREF", Context.MODE_PRIVATE);
                String code = sp.getString("language_code", "");

                if (code != null) {
                    code = code.trim().toLowerCase(Locale.US);

                    if (code.length() > 2) {
                        code = code.substring(0, 2);
                    }

                    for (int i = 0; i < LANGS.length; i++) {
                        if (LANGS[i].equals(code)) {
                            return i;
                        }
                    }
                }
            } catch (Throwable ignored) {
            }

            try {
                String l = Locale.getDefault().getLanguage().toLowerCase(Locale.US);

                for (int i = 0; i < LANGS.length; i++) {
                    if (LANGS[i].equals(l)) {
                        return i;
                    }
                }
            } catch (Throwable ignored) {
            }

            return 0;
        }

        /**
         * If the language lookup fails, the first row is used instead.
         */
        static String translate(Context ctx, int key) {
            try {
                return TEXT[index(ctx)][key];
            } catch (Throwable t) {
                return TEXT[0][key];
            }
        }

        /**
         * Formats with Locale.US so the day count uses ASCII digits, and a format error returns
         * the raw template. For 5 days, %d becomes 5 and %s becomes the first 10 characters of the
         * expiry; a short or null expiry gives a dash.
         */
        static String trialText(Context ctx, int days, String expire) {
            String t = translate(ctx, TRIAL_TEXT);
            String date = (expire != null && expire.length() >= 10) ? expire.substring(0, 10) : "-";

            try {
                return String.format(Locale.US, t, days, date);
            } catch (Throwable ignored) {
                return t;
            }
        }

        /**
         * Help sentence for the current language, falling back to the first entry.
         */
        static String help(Context ctx) {
            try {
                return HELP_TEXT[index(ctx)];
            } catch (Throwable t) {
                return HELP_TEXT[0];
            }
        }
    }

    /**
     * Drives the guard from activity lifecycle events. Creation and resume harden the layout,
     * resume also applies licence state and schedules re-runs, pause clears the resumed flag, and
     * destroy drops references to the dying activity.
     */
    static final class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity a, Bundle b) {
            // harden returns at once for non-playlist screens and for activities that are
            // finishing.
            harden(a);
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
            // sCurrent and sResumed are set before apply, so Reapply and Tick see this activity.
            sCurrent = a;
            sResumed = true;

            harden(a);
            apply(a);
            // Add-playlist handling for the activity is delegated to AddPlaylistGate.
            AddPlaylistGate.attach(a);

            // Re-runs after resume: harden at 150 and 1500 ms, and the block-or-fill decision at
            // 900 and 2800 ms, so views that appear shortly after resume still get the QR and
            // labels. The stored URL checks keep repeats from reloading the same image.
            MAIN.postDelayed(new HardenTask(a), 150);
            MAIN.postDelayed(new HardenTask(a), 1500);
            MAIN.postDelayed(new Delayed(a), 900);
            MAIN.postDelayed(new Delayed(a), 2800);
        }

        @Override
        public void onActivityPaused(Activity a) {
            // Any pause clears the flag, even when another activity is about to resume; its resume
            // sets it again.
            sResumed = false;
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            // Only references are dropped here; the views go away with the destroyed activity's
            // window.
            if (sCurrent == a) {
                sCurrent = null;
            }

            if (sQrOverlayOwner == a) {
                sQrOverlay = null;
                sQrOverlayImage = null;
                sQrOverlayOwner = null;
                sQrOverlayUrl = null;
                sQrImageViewUrl = null;
            }

            if (sBlockOwner == a) {
                sBlockView = null;
                sBlockOwner = null;
            }
        }
    }

    /**
     * Minute tick on the main thread. It refreshes when cached data is older than REFRESH_MS, and
     * otherwise locks the resumed activity if the cache says expired. Unlike apply it never
     * unblocks, and it reschedules itself even after an error.
     */
    static final class Tick implements Runnable {
        @Override
        public void run() {
            try {
                if (sApp == null) {
                    sApp = (sCurrent != null) ? sCurrent.getApplicationContext() : null;
                }

                if (sApp != null) {
                    State s = load(sApp);

                    // A never-fetched state has fetchedAt 0, so the difference equals the current
                    // time and a refresh is always requested.
                    if (System.currentTimeMillis() - s.fetchedAt > REFRESH_MS) {
                        refresh(sApp);
                    } else if (s.expired() && sResumed && sCurrent != null) {
                        block(sCurrent, s);
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "tick", t);
            }

            MAIN.postDelayed(new Tick(), TICK_MS);
        }
    }

    /**
     * Background body of refresh: it fetches, merges the licence object into the cached State,
     * saves it, and always posts Reapply to the main thread.
     */
    static final class RefreshTask implements Runnable {
        private final Context context;

        RefreshTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Blocks this thread for at most about the connect plus read timeouts per stage.
            String body = fetch(context);

            // Cleared before parsing, so the next refresh can start once RETRY_MS has passed, even
            // while this thread is still parsing.
            sFetching = false;

            // A failure leaves the cache unchanged; Reapply still runs so the current screen
            // reflects whatever is cached.
            if (body == null) {
                MAIN.post(new Reapply());
                return;
            }

            State s = load(context);

            try {
                JSONObject root = new JSONObject(body);
                // Only a response with a licence object updates the cache. Without one nothing is
                // saved and fetchedAt keeps its old value, so the state stays stale.
                JSONObject lic = root.optJSONObject("licence");

                if (lic != null) {
                    s.status = lic.optString("status", s.status).trim();

                    // An empty status is derived from is_trial: 1 gives trial, and any other value
                    // gives active.
                    if (s.status.length() == 0) {
                        s.status = lic.optInt("is_trial", 0) == 1 ? "trial" : "active";
                    }

                    s.expire = lic.optString("expire_date", s.expire);
                    s.days = lic.optInt("days_left", s.days);
                    // A missing blocked key keeps the cached flag; only the value 1 sets it.
                    s.blocked = lic.optInt("blocked", s.blocked ? 1 : 0) == 1;

                    // -100 marks a missing key, and any negative value keeps the cached
                    // permission. The value 1 stores 1; any other non-negative value, such as 2,
                    // stores 0.
                    int addPlaylist = lic.optInt("add_playlist", -100);

                    if (addPlaylist >= 0) {
                        s.addPlaylist = (addPlaylist == 1) ? 1 : 0;
                    }

                    // support_url is read from the top-level object, not from licence.
                    s.support = root.optString("support_url", s.support);
                    s.fetchedAt = System.currentTimeMillis();

                    save(context, s);
                }
            } catch (Throwable ignored) {
            }

            MAIN.post(new Reapply());
        }
    }

    /**
     * Delayed variant of apply for one specific activity: refresh when stale, else block or fill.
     * It does not call unblock or harden itself.
     */
    static final class Delayed implements Runnable {
        private final Activity activity;

        Delayed(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            State s = load(activity);

            if (s.stale()) {
                refresh(activity);
                return;
            }

            if (s.expired()) {
                block(activity, s);
            } else {
                fill(activity, s);
            }
        }
    }

    /**
     * Applies state to the activity that is current when this runs, not the one current when the
     * fetch began; apply ignores a null sCurrent.
     */
    static final class Reapply implements Runnable {
        @Override
        public void run() {
            apply(sCurrent);
        }
    }

    /**
     * Posted after resume to run harden again for that activity.
     */
    static final class HardenTask implements Runnable {
        private final Activity activity;

        HardenTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            harden(activity);
        }
    }

    /**
     * Consumes back and escape on the lock view so they do not close the activity; every other key
     * passes on.
     */
    static final class BlockViewKeys implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int k, KeyEvent e) {
            return k == KeyEvent.KEYCODE_BACK || k == KeyEvent.KEYCODE_ESCAPE;
        }
    }

    /**
     * Dialog form of BlockViewKeys with the same rule: back and escape are consumed, other keys
     * are not.
     */
    static final class BlockKeys implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface d, int k, KeyEvent e) {
            return k == KeyEvent.KEYCODE_BACK || k == KeyEvent.KEYCODE_ESCAPE;
        }
    }

    /**
     * Returning true from both overloads cancels every navigation, so the QR WebView stays on its
     * inline page.
     */
    static final class SafeQrClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest r) {
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView v, String u) {
            return true;
        }
    }

    /**
     * Opens the support address in whatever app handles ACTION_VIEW. NEW_TASK lets the start work
     * from any context, and a missing handler or an unparsable URL is silently ignored.
     */
    static final class OpenSite implements View.OnClickListener {
        private final String url;

        OpenSite(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            try {
                Context c = v.getContext();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(i);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * finishAffinity finishes this activity and the activities below it in the current task that
     * share its affinity.
     */
    static final class ExitClick implements View.OnClickListener {
        private final Activity activity;

        ExitClick(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {
                activity.finishAffinity();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Downloads and decodes the QR on its own thread and updates the shared cache there, then
     * posts QrShow so the ImageView is only touched on the main thread.
     */
    static final class QrLoader implements Runnable {
        private final ImageView view;
        private final String url;

        QrLoader(ImageView view, String url) {
            this.view = view;
            this.url = url;
        }

        @Override
        public void run() {
            InputStream in = null;
            HttpURLConnection c = null;

            try {
                c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(CONNECT_TIMEOUT);
                c.setReadTimeout(READ_TIMEOUT);
                c.setUseCaches(false);

                in = c.getInputStream();
                Bitmap bmp = BitmapFactory.decodeStream(in);

                // A response that does not decode as an image is logged, and neither the cache nor
                // the view changes.
                if (bmp == null) {
                    Log.e(TAG, "QR nije slika");
                    return;
                }

                sQrBitmap = bmp;
                sQrBitmapUrl = url;

                MAIN.post(new QrShow(view, bmp));
            } catch (Throwable t) {
                Log.e(TAG, "QR download", t);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Throwable ignored) {
                }

                // The connection is released whether the download succeeded or failed.
                if (c != null) {
                    c.disconnect();
                }
            }
        }
    }

    /**
     * Main-thread step that shows a downloaded bitmap. A view with no parent is left unchanged, so
     * a late download does not touch a view that was removed meanwhile.
     */
    static final class QrShow implements Runnable {
        private final ImageView view;
        private final Bitmap bitmap;

        QrShow(ImageView view, Bitmap bitmap) {
            this.view = view;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            try {
                if (view.getParent() != null) {
                    view.setImageBitmap(bitmap);
                    view.setVisibility(View.VISIBLE);
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
