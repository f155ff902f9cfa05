/*
 * Shows a full-screen dialog with a WebView that displays TV guide HTML fetched from the panel's
 * guide.php, keeping one cached copy per language and country in SharedPreferences. install
 * registers lifecycle callbacks. On each resume they attach a click listener to a view named
 * ly_account, and a click opens the dialog. Ui.load shows the cached page or a local loading page
 * right away, then starts a background LoadTask. LoadTask fetches fresh HTML and posts ApplyHtml
 * back to the main thread, which caches and shows it. State shared across these pieces lives in
 * static fields: the current sUi, the selected country index sCat, and the set of views already
 * hooked.
 */
package com.dorvetia.guide;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvetia.common.L10n;
import com.dorvetia.updater.UpdateChecker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;

/**
 * EPG vodic (TV program) — prikazuje panelov guide.php u WebView dijalogu,
 * uz kes u SharedPreferences-u po jeziku i drzavi.
 *
 * Dijalog pokriva cijeli ekran. D-pad lijevo/desno mijenja drzavu,
 * gore/dolje skrola stranicu, Menu osvjezava.
 */
public final class GuideDialog {

    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private GuideDialog() {}

    /* Paleta */
    private static final int BG     = 0xFF0F0D0B;
    /**
     * These ARGB colors match the hex values in the CSS that themed and localPage inject, so
     * native views and web content use the same palette.
     */
    private static final int CARD   = 0xFF1A1512;
    private static final int LINE   = 0xFF3A2E23;
    private static final int ACCENT = 0xFFF0A63C;
    private static final int TEXT   = 0xFFFFF3E4;
    private static final int MUTED  = 0xFFA2937F;

    /* Drzave kroz koje se krece D-pad lijevo/desno */
    private static final String[] CATS = {"hr", "rs", "ba", "de", "at", "ch", "it", "fr", "nl", "lu", "ie", "uk", "es",
            "pt", "mt", "cy", "gr", "al", "bg", "ro", "hu", "cz", "sk", "pl", "ua", "lt", "lv", "dk", "se", "no", "fi"};
    /**
     * Index into CATS. It is static, so the last country chosen with the D-pad is reused the next
     * time open builds a dialog in the same process.
     */
    private static int sCat = 0;

    /* Instalira se jednom po procesu: lifecycle listener kaci OnClick
     * na `ly_account` red i otvara nas dijalog. */
    private static boolean sInstalled = false;

    /**
     * Repeated calls do nothing after the first, so only one set of lifecycle callbacks is ever
     * registered per process. If registration throws, the flag stays set and no retry happens.
     */
    public static void install(final Application app) {
        if (sInstalled) return;
        sInstalled = true;
        try { app.registerActivityLifecycleCallbacks(new Lifecycle()); }
        catch (Throwable ignored) {}
    }

    /* ── Klik na ly_account kao okidac za vodic ───── */

    private static int id(Context c, String name) {
        // Looks up an id by name in the app's own package. getIdentifier returns 0 when the name
        // is not found, and any error is also mapped to 0.
        try { return c.getResources().getIdentifier(name, "id", c.getPackageName()); }
        catch (Throwable t) { return 0; }
    }
    /**
     * Returns null when the id is unknown, so callers only need a null check.
     */
    private static View find(Activity a, String name) {
        try { int rid = id(a, name); return rid == 0 ? null : a.findViewById(rid); }
        catch (Throwable t) { return null; }
    }

    /* Kaci OnClick na ly_account (samo jednom po view-u). */
    private static final WeakHashMap<View,Boolean> sHooked =
            new WeakHashMap<View,Boolean>();
    /**
     * Does nothing for a finishing activity or when ly_account is not in its layout. The
     * WeakHashMap entry stops a second listener being set on the same view across repeated
     * resumes. Because the map holds keys weakly, it does not keep views of destroyed activities
     * alive.
     */
    private static void hook(Activity a) {
        if (a == null || a.isFinishing()) return;
        View t = find(a, "ly_account");
        if (t == null) return;
        if (sHooked.containsKey(t)) return;
        sHooked.put(t, true);
        try { t.setOnClickListener(new OpenClick(a)); }
        catch (Throwable x) { Log.e(TAG, "hook greska", x); }
    }

    /**
     * If a dialog for this same activity is already showing, the call returns. Otherwise any
     * previous dialog is dismissed before a new one is built, so sUi refers to at most one dialog.
     */
    static void open(final Activity act) {
        if (act == null || act.isFinishing()) return;
        if (sUi != null) {
            try { if (sUi.dialog.isShowing() && sUi.activity == act) return; } catch (Throwable ignored) {}
            dismissUi();
        }

        try {
            // The whole view tree is built in code. The failure paths below log and leave no
            // dialog shown.
            final Dialog dlg = new Dialog(act);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

            /* Korijenski raspored dijaloga */
            final LinearLayout root = new LinearLayout(act);
            // Root layout stacks header, hint, WebView and status from top to bottom. Only the
            // WebView gets weight 1, so it takes the remaining height.
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(dp(act, 30), dp(act, 26), dp(act, 30), dp(act, 18));
            GradientDrawable cardBg = new GradientDrawable();
            cardBg.setColor(BG);
            cardBg.setCornerRadius(0);
            root.setBackgroundDrawable(cardBg);

            /* zaglavlje: strelica nazad + naslov */
            LinearLayout header = new LinearLayout(act);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            TextView backIcon = new TextView(act);
            backIcon.setText("←");
            backIcon.setTextColor(TEXT);
            backIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            backIcon.setPadding(dp(act,0), dp(act,2), dp(act,20), dp(act,2));
            // The back arrow closes the dialog through dismissUi, which also clears sUi.
            backIcon.setOnClickListener(new CloseClick());
            header.addView(backIcon, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView title = new TextView(act);
            title.setText(L10n.get(act, L10n.GUIDE_TITLE));
            title.setTextColor(TEXT);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            root.addView(header, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView hint = new TextView(act);
            hint.setTextColor(MUTED);
            hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            hint.setText(L10n.get(act, L10n.GUIDE_HINT));
            LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            hp.topMargin = dp(act, 2);
            hp.bottomMargin = dp(act, 10);
            root.addView(hint, hp);

            /* web panel dijaloga */
            final WebView web = new WebView(act);
            // The WebView is made non-focusable, so D-pad keys reach the dialog's KeyHandler
            // instead of the page. The page is scrolled from there.
            web.setBackgroundColor(BG);
            web.setFocusable(false);
            web.setFocusableInTouchMode(false);
            WebSettings ws = web.getSettings();
            ws.setJavaScriptEnabled(true);   /* treba ga skripta za letvicu chips */
            ws.setDomStorageEnabled(false);
            ws.setLoadWithOverviewMode(false);
            ws.setUseWideViewPort(true);
            ws.setBuiltInZoomControls(false);
            ws.setDisplayZoomControls(false);
            ws.setSupportZoom(false);
            ws.setTextZoom(100);
            // Wrapped in try because these setters may be unavailable on some WebView versions; a
            // failure does not stop the dialog from opening.
            try { ws.setAllowFileAccess(false); ws.setAllowContentAccess(false); } catch (Throwable ignored) {}
            // GuideClient returns false for every URL, so links load inside this WebView.
            web.setWebViewClient(new GuideClient());
            root.addView(web, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            /* status red dna */
            final TextView status = new TextView(act);
            // Status starts with the close text. load hides it once a cached page is shown.
            status.setTextColor(MUTED);
            status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            status.setGravity(Gravity.END);
            status.setText(L10n.get(act, L10n.GUIDE_CLOSE));
            LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            sp.topMargin = dp(act, 6);
            root.addView(status, sp);

            /* pozadina prozora iste boje, bez zatamnjenja iza dijaloga */
            dlg.setContentView(root);
            // getWindow can return null, so both window tweaks are guarded.
            Window w = dlg.getWindow();
            if (w != null) {
                w.setBackgroundDrawable(new ColorDrawable(BG));
                w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            // Touches outside do not dismiss the dialog. Closing goes through the back arrow or
            // the dialog's standard cancel keys.
            dlg.setCanceledOnTouchOutside(false);

            // sUi is set before show and load, because readCache reads its activity. Without it,
            // the first load would always see an empty cache.
            sUi = new Ui(act, dlg, web, hint, status, sCat, L10n.get(act, L10n.GUIDE_HINT));
            final Ui ui = sUi;

            // The dismiss listener clears sUi only if it still points at this dialog, so a newer
            // dialog's state is not wiped.
            dlg.setOnKeyListener(new KeyHandler(ui, backIcon));
            dlg.setOnDismissListener(new DismissWatcher());
            dlg.show();

            /* dijalog preko cijelog ekrana */
            if (w != null) {
                // The full-screen size is applied to the window after show().
                w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // Focus goes to the root layout so the dialog receives D-pad key events.
            root.setFocusableInTouchMode(true);
            root.requestFocus();
            // Shows the cached or loading page at once and starts the network fetch.
            ui.load(true);
        } catch (Throwable t) {
            Log.e(TAG, "dijalog greska", t);
        }
    }

    /* Naziv drzave iz <title>: dio iza zadnjeg '·'. */
    static String pageCountry(String html) {
        // Returns "" for null input, for a missing title tag, or on any exception, so callers
        // never get null.
        if (html == null) return "";
        try {
            int t = html.indexOf("<title>");
            int u = (t >= 0) ? html.indexOf("</title>", t) : -1;
            if (t < 0 || u < 0) return "";
            // 7 is the length of "<title>". Only the first title is read, e.g. "Guide · A &amp; B"
            // yields "A & B", and a title without '·' yields "".
            String s = html.substring(t + 7, u).trim();
            // lastIndexOf is used, so with several separators only the text after the final '·' is
            // kept.
            int dot = s.lastIndexOf('·');
            if (dot < 0) return "";
            return s.substring(dot + 1).trim()
                    .replace("&amp;", "&").replace("&quot;", "\"").replace("&#039;", "'");
        } catch (Throwable ignored) { return ""; }
    }

    /**
     * sUi is cleared before dismiss, so DismissWatcher finds no match and no other state changes.
     */
    static void dismissUi() {
        Ui u = sUi; sUi = null;
        if (u != null) try { u.dialog.dismiss(); } catch (Throwable ignored) {}
    }
    /**
     * Converts dp to pixels with rounding. For example, 30 dp at density 1.5 gives 45.5, which
     * truncates to 45. If resources fail, the raw value is used as pixels.
     */
    private static int dp(Context c, float v) {
        float d;
        try { d = c.getResources().getDisplayMetrics().density; }
        catch (Throwable t) { return (int)v; }
        return (int)(v*d + 0.5f);
    }

    /* Lifecycle hook. Na svaki resume kaci klik, pa jos jednom
     * nakon 600 ms. */
    static final class Lifecycle implements Application.ActivityLifecycleCallbacks {
        /**
         * Only resume and destroy are handled; the other callbacks are empty to satisfy the
         * interface.
         */
        public void onActivityCreated(Activity a, Bundle s) {}
        /**
         * Hooks immediately and again 600 ms later on the main thread. If ly_account was not found
         * at resume, the second call can still find it; if it was already hooked, sHooked makes
         * the repeat a no-op.
         */
        public void onActivityResumed(Activity a) {
            hook(a);
            sMain.postDelayed(new DelayedHook(a), 600);
        }
        public void onActivityPaused(Activity a) {}
        public void onActivityStopped(Activity a) {}
        public void onActivityStarted(Activity a) {}
        public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        /**
         * Drops the reference to a destroyed activity's dialog, so no later call uses it.
         */
        public void onActivityDestroyed(Activity a) {
            if (sUi != null && sUi.activity == a) sUi = null;
        }
    }
    /**
     * Captures the activity from the resume that set the listener. That activity is the one passed
     * to open on click.
     */
    static final class OpenClick implements View.OnClickListener {
        private final Activity a;
        OpenClick(Activity a) { this.a = a; }
        public void onClick(View v) { open(a); }
    }
    static final class CloseClick implements View.OnClickListener {
        public void onClick(View v) { dismissUi(); }
    }
    /**
     * Returning false lets the WebView itself load every navigated URL.
     */
    static final class GuideClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView v, String u) { return false; }
    }
    static final class KeyHandler implements DialogInterface.OnKeyListener {
        private final Ui u; private final TextView hint;
        KeyHandler(Ui u, TextView hint) { this.u = u; this.hint = hint; }
        /**
         * Only ACTION_DOWN is handled, so each key press acts once and not again on release.
         */
        public boolean onKey(DialogInterface d, int code, KeyEvent ev) {
            // Left and right step through CATS. Up and down scroll the page by 140 dp. Menu
            // reloads. Returning true consumes the key.
            if (ev.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (code == KeyEvent.KEYCODE_DPAD_LEFT)  { u.switchCategory(-1); return true; }
            if (code == KeyEvent.KEYCODE_DPAD_RIGHT) { u.switchCategory(+1); return true; }
            if (code == KeyEvent.KEYCODE_DPAD_DOWN)  {
                u.web.scrollBy(0, dp(u.activity, 140)); return true;
            }
            if (code == KeyEvent.KEYCODE_DPAD_UP)    {
                u.web.scrollBy(0, -dp(u.activity, 140)); return true;
            }
            // Center and Enter return false, so the dialog's default handling applies to them.
            if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER) return false;
            if (code == KeyEvent.KEYCODE_MENU) { u.forceRefresh(); return true; }
            return false;
        }
    }
    static final class DismissWatcher implements DialogInterface.OnDismissListener {
        public void onDismiss(DialogInterface d) {
            // Compares identity with the dismissed dialog, so sUi is cleared only when it refers
            // to this dialog.
            if (sUi != null && sUi.dialog == d) sUi = null;
        }
    }
    /**
     * Posted with a delay from onActivityResumed. It calls hook on the main thread, where view
     * lookups and listener setup are allowed.
     */
    static final class DelayedHook implements Runnable {
        private final Activity a;
        DelayedHook(Activity a) { this.a = a; }
        public void run() { hook(a); }
    }
    static final class ApplyHtml implements Runnable {
        private final Ui u; private final String lang, cat, html;
        ApplyHtml(Ui u, String lang, String cat, String html) {
            this.u = u; this.lang = lang; this.cat = cat; this.html = html;
        }
        public void run() {
            // This runs on the main thread after the network thread finishes. If the dialog was
            // dismissed, replaced or its activity destroyed in the meantime (sUi no longer
            // matches), or another country was chosen since, the result is dropped without caching.
            if (sUi != u || !cat.equals(CATS[u.category])) return;
            // A successful fetch is cached, then shown, replacing whatever load displayed.
            if (html != null) {
                saveCache(u.activity, lang, cat, html);
                u.showHtml(html);
            } else if (readCache(lang, cat) == null) {
                u.showHtml(localPage(L10n.get(u.activity, L10n.GUIDE_OFFLINE), lang));
            }
        }
    }
    /**
     * Runs on a plain background thread. It touches no views; the result is handed back through
     * sMain.
     */
    static final class LoadTask implements Runnable {
        private final Ui u; private final String lang, cat;
        LoadTask(Ui u, String lang, String cat) {
            this.u = u; this.lang = lang; this.cat = cat;
        }
        public void run() {
            final String html = fetch(u.activity, lang, cat);
            // Posts even when html is null, so ApplyHtml can decide whether to show the offline
            // page.
            sMain.post(new ApplyHtml(u, lang, cat, html));
        }
    }

    /**
     * Holds the views of one open dialog plus the selected country index. It is referenced from
     * sUi and captured by the tasks so that late results can be matched against it.
     */
    static final class Ui {
        final Activity activity; final Dialog dialog; final WebView web;
        final TextView subtitle; final TextView status;
        /**
         * hint is the fixed hint text. showHtml prefixes it with the country name in the subtitle
         * view.
         */
        int category; final String hint;
        Ui(Activity activity, Dialog dialog, WebView web,
           TextView subtitle, TextView status, int category, String hint) {
            this.activity = activity; this.dialog = dialog; this.web = web;
            this.subtitle = subtitle; this.status = status;
            this.category = category; this.hint = hint;
        }

        /**
         * delta is only ever ±1 here. For example, with 31 countries, 30 + 1 gives 31 % 31 = 0.
         * The same state is also saved to sCat.
         */
        void switchCategory(int delta) {
            int n = CATS.length;
            int next = (category + delta) % n;
            // At index 0, Java's % gives (0 - 1) % 31 = -1, so this wraps to the last country, 30.
            if (next < 0) next = n - 1;
            category = next; sCat = next;
            load(true);
        }

        /**
         * Shows the cached page first, or a local loading page if there is none. With fromNetwork
         * true, it then starts a fetch whose result arrives later through ApplyHtml.
         */
        void load(boolean fromNetwork) {
            final String lang = L10n.lang(activity);
            final String cat  = CATS[category];
            // lang comes from L10n at each load, so a language change picks its own cache key, for
            // example html_en_de.
            final String cached = readCache(lang, cat);
            if (cached != null) { showHtml(cached); status.setVisibility(View.GONE); }
            else                showHtml(localPage(L10n.get(activity, L10n.GUIDE_LOADING), lang));

            // Every caller in this class passes true, so a fetch always follows.
            if (!fromNetwork) return;
            // Each call starts a new thread. A slow earlier fetch is not cancelled; ApplyHtml
            // drops its result if the country no longer matches.
            new Thread(new LoadTask(this, lang, cat), "dorvetia-guide").start();
        }

        /* Prikazuje stranicu s temom aplikacije i u podnaslov stavlja
         * drzavu iz naslova stranice. */
        void showHtml(String html) {
            try {
                /* relativne adrese stranice razrjesavaju se prema panelu */
                final String base = com.dorvetia.updater.UpdateChecker.panelBase();
                // Passing panelBase() as the base URL makes relative links, styles and scripts in
                // the HTML resolve against the panel.
                web.loadDataWithBaseURL(base, themed(html), "text/html", "utf-8", null);
                String country = pageCountry(html);
                // The country is read from the raw HTML, not the themed copy. A page without '·'
                // in its title shows the plain hint.
                subtitle.setText(country.length() == 0 ? hint : country + " · " + hint);
            } catch (Throwable t) { Log.e(TAG, "html greska", t); }
        }

        /* Ispred </head> umece <style> blok s paletom aplikacije (ako
         * dokument nema </head>, stavlja ga na pocetak), pa dodaje
         * skriptu za letvicu drzava. */
        static String themed(String html) {
            // Null gives an empty document, so loadDataWithBaseURL always receives a string.
            if (html == null) return "";
            // Only the first </head> is used. The injected style comes after the page's own head
            // content, and its !important rules override the page colors.
            int siteStyle = html.indexOf("</head>");
            String override =
                "<style>" +
                  ":root{--bg:#0f0d0b;--card:#1a1512;--card2:#241c16;--line:#3a2e23;" +
                     "--text:#fff3e4;--muted:#a2937f;--accent:#f0a63c}" +
                  "html,body{background:#0f0d0b!important;color:#fff3e4;" +
                     "font-family:Inter,Roboto,'Segoe UI',system-ui,sans-serif}" +
                  ".chip{background:#1a1512!important;border-color:#3a2e23!important;" +
                     "color:#fff3e4!important}" +
                  ".chip.active{background:#f0a63c!important;border-color:#f0a63c!important;" +
                     "color:#1c1206!important}" +
                  ".chips{scroll-behavior:auto!important;scroll-snap-type:none!important}" +
                  ".daybar{color:#fff3e4!important}" +
                  ".daybar span.mark{color:#f0a63c!important}" +
                  ".daybar i{background:linear-gradient(90deg,#3a2e23,transparent)!important}" +
                  ".row{background:#1a1512!important;border-color:#3a2e23!important}" +
                  ".row.live{border-color:#f0a63c!important;" +
                     "box-shadow:0 0 0 1px rgba(240,166,60,.35) inset!important}" +
                  ".row .time{color:#f0a63c!important}" +
                  ".row .time small{color:#a2937f!important}" +
                  ".chan{background:rgba(240,166,60,.13)!important;" +
                     "border-color:rgba(240,166,60,.36)!important;color:#f4c98c!important}" +
                  ".row p{color:#b9a891!important}" +
                  "footer{color:#a2937f!important;border-top-color:#3a2e23!important}" +
                  ".empty{border-color:#3a2e23!important;color:#a2937f!important}" +
                "</style>";
            // When there is no </head>, the style block is put in front of the whole document.
            if (siteStyle >= 0) {
                return withRailScript(html.substring(0, siteStyle) + override + html.substring(siteStyle));
            }
            return withRailScript(override + html);
        }

        /* Ispred zadnjeg </body> (ili na kraj) dodaje skriptu koja
         * centrira aktivni chip: odmah, na load te nakon 250 i 900 ms. */
        static String withRailScript(String html) {
            // Uses the last </body>, so an earlier match inside the page content does not receive
            // the script.
            int siteEnd = html.lastIndexOf("</body>");
            String script =
                "<script>" +
                  "(function(){" +
                    "function go(){" +
                      "try{" +
                        "var r=document.querySelector('.chips')," +
                        "a=document.querySelector('.chip.active');" +
                        "if(!r||!a){return;}" +
                        "try{a.scrollIntoView({block:'nearest',inline:'center'});}catch(e){}" +
                        "var ar=a.getBoundingClientRect(),rr=r.getBoundingClientRect();" +
                        "var d=(ar.left+ar.width/2)-(rr.left+rr.width/2);" +
                        "if(Math.abs(d)>4){r.scrollLeft+=d;}" +
                      "}catch(e){}" +
                    "}" +
                    "go();if(document.readyState!=='complete'){window.addEventListener('load',go);}" +
                    "setTimeout(go,250);" +
                    "setTimeout(go,900);" +
                  "})();" +
                "</script>";
            // When </body> is missing, the script is appended at the very end.
            if (siteEnd < 0) return html + script;
            return html.substring(0, siteEnd) + script + html.substring(siteEnd);
        }


        /**
         * Same as a normal load: shows the cache at once, then fetches again.
         */
        void forceRefresh() { load(true); }
    }

    /**
     * Bound to the main looper, so posted tasks can touch views.
     */
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    /**
     * The only open dialog's state, or null. readCache depends on it for a Context.
     */
    private static Ui sUi = null;
    private static final String TAG = "DorveTiaGuide";

    /* ── Cache (HTML store + keš vrijeme, po lang+cat) ────────────── */
    private static final String PREFS = "dorvetia_guide";
    private static final long REFRESH_MS = 1800000L;
    /**
     * Private preferences file shared by all languages and countries.
     */
    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
    /**
     * Returns null when no dialog is open, since sUi supplies the Context. Read errors also give
     * null.
     */
    private static String readCache(String lang, String cat) {
        // The activity is captured once, so a concurrent change to sUi cannot cause a null
        // dereference between the check and the use.
        Activity ac = (sUi == null) ? null : sUi.activity;
        if (ac == null) return null;
        try { return prefs(ac).getString("html_" + lang + "_" + cat, null); }
        catch (Throwable t) { return null; }
    }

    /**
     * The HTML and a timestamp are stored under keys built from language and country. apply()
     * writes asynchronously and does not block the main thread.
     */
    private static void saveCache(Context c, String lang, String cat, String html) {
        try {
            prefs(c).edit()
                    .putString("html_" + lang + "_" + cat, html)
                    .putLong("time_" + lang + "_" + cat, System.currentTimeMillis())
                    .apply();
        } catch (Throwable ignored) {}
    }

    /* ── Fetch (guide.php) ─────────────────────────────────────────── */
    private static final int CONNECT_TIMEOUT = 8000;
    /**
     * Connect and read timeouts are in milliseconds. Together they bound how long a fetch thread
     * can wait.
     */
    private static final int READ_TIMEOUT    = 12000;

    /**
     * lang and cat are appended as they are. For lang "en" and country "de", the text after
     * panelBase() is guide.php?lang=en&country=de&embed=1.
     */
    static String guideUrl(Context c, String lang, String cat) {
        return UpdateChecker.panelBase() + "guide.php?lang="
               + lang + "&country=" + cat + "&embed=1";
    }

    /**
     * Blocking network call, made only from LoadTask's thread. It returns the body, or null on any
     * failure.
     */
    static String fetch(Context c, String lang, String cat) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            URL u = new URL(guideUrl(c, lang, cat));
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("GET");
            // Disabling the HTTP cache means each fetch asks the server again; freshness comes
            // from the SharedPreferences copy instead.
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "text/html");
            // getResponseCode runs the request. Any status outside 200–299 returns null without
            // reading the body.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) { Log.i(TAG, "guide http " + code); return null; }
            in = conn.getInputStream();
            String html = readAll(in);
            // Bodies shorter than 200 characters are treated as failures, so a tiny or empty reply
            // never replaces the cache.
            if (html == null || html.length() < 200) return null;
            Log.i(TAG, "guide ok " + html.length() + " B (" + lang + "/" + cat + ")");
            return html;
        } catch (Throwable t) {
            Log.e(TAG, "guide fetch greska", t); return null;
        } finally {
            // The stream and connection are closed on every path, including the early returns.
            if (in != null) try { in.close(); } catch (Throwable ignored) {}
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Decodes the stream as UTF-8 line by line.
     */
    private static String readAll(InputStream in) throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder sb = new StringBuilder(); String ln;
        // readLine drops line endings, and each line is re-added with '\n'. A body of "a\r\nb"
        // becomes "a\nb\n".
        while ((ln = r.readLine()) != null) { sb.append(ln).append('\n'); }
        r.close();
        return sb.toString();
    }

    /* ── Fallback status stranice (kratka poruka u sredini) ───────── */
    static String localPage(String message, String lang) {
        // Only "ar" switches the page to right-to-left. Every other language gets ltr.
        boolean rtl = "ar".equals(lang);
        return "<!DOCTYPE html><html lang=\"" + lang + "\" dir=\"" + (rtl ? "rtl" : "ltr") + "\">"
            + "<head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>*{box-sizing:border-box}html,body{margin:0;background:#0f0d0b;color:#fff3e4;"
            + "font-family:Inter,Roboto,'Segoe UI',system-ui,sans-serif}"
            + "body{height:100vh;display:flex;align-items:center;justify-content:center;padding:20px}"
            + ".box{max-width:760px;text-align:center}"
            + ".dot{width:12px;height:12px;border-radius:50%;background:#f0a63c;display:inline-block;"
            + "box-shadow:0 0 16px rgba(240,166,60,.55);margin-bottom:18px}"
            + "p{color:#a2937f;font-size:clamp(15px,1.4vw,22px);line-height:1.5;margin:0}"
            + "</style></head><body><div class=\"box\"><span class=\"dot\"></span><p>"
            + escape(message) + "</p></div></body></html>";
    }
    /**
     * Returns "" for null, so a missing message string leaves the paragraph empty.
     */
    private static String escape(String s) {
        if (s == null) return "";
        // & is replaced first so the &lt; and &gt; added afterwards are not escaped a second time.
        // Quotes are left as they are, which is enough only because the message lands in element
        // text, not in an attribute.
        return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
    }
}
