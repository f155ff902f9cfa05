/*
 * Shows a current-weather line and icon in any activity whose layout has the matching views, and
 * lets the user pick the city through a dialog. install registers lifecycle callbacks, and each
 * resume posts a delayed apply that fills the views from memory or from the SharedPreferences
 * cache and starts a background fetch when data is missing, stale or tied to an old city. The city
 * comes either from IP geolocation (skipped when the user chose one by hand) or from geocoding the
 * name typed in the dialog. Both paths write the city to preferences, clear the in-memory cache,
 * set sDirty and post apply plus a settings-panel refresh to the main thread. Network calls run on
 * plain threads, UI work returns through the MAIN handler, and JSON is read by string searches
 * rather than a parser.
 */
package com.dorvetia.weather;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvetia.common.L10n;
import com.dorvetia.ui.SettingsFocus;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class WeatherWidget {
    private static final String TAG = "DorveTiaWeather";
    private static final String PREFS = "dorvetia_weather";
    private static final String KEY_TEXT = "text";
    private static final String KEY_TIME = "time";
    private static final String KEY_CODE = "code";
    private static final String KEY_LAT = "city_lat";   // postavlja se pri geokodiranju grada
    private static final String KEY_LON = "city_lon";   // postavlja se pri geokodiranju grada
    private static final String KEY_NAME = "city_name"; // prikazni naziv grada
    private static final String KEY_LANG = "lang";     // jezik na kojem je kesirani tekst ucitan
    private static final String KEY_AUTO = "city_auto"; // true = grad odredjen auto-lokacijom
    private static final String DEF_NAME = "Sarajevo"; // rezervni prikazni naziv
    private static final String DEF_LAT = "43.8563";   // rezervna lat (Sarajevo) ako nije postavljena
    private static final String DEF_LON = "18.4131";   // rezervna lon (Sarajevo) ako nije postavljena
    private static final long REFRESH_MS = 30L * 60L * 1000L; // osvjezi najvise jednom u 30 min
    private static final int CONNECT_TIMEOUT = 8000;
    private static final int READ_TIMEOUT = 8000;

    /**
     * Handler on the main looper; background tasks post Toasts, apply() and the settings refresh
     * through it so views are touched only from the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Guards install() so a second call neither registers another callback set nor starts another
     * IP lookup.
     */
    private static boolean sInstalled;
    private static Activity sCurrent;        // trenutna vidljiva aktivnost
    private static String sText;             // zadnje uspjesno ucitan tekst vremena
    private static long sFetchedAt;          // kada je posljednji put uspjesno ucitano
    private static int sCode = -1;           // WMO kod vremena -> ikonica (-1 = nepoznato)
    private static boolean sFetching;        // da ne startamo dva fetch-a naporedo
    private static boolean sDirty;           // potreban hladan refetch (promijenjen grad)
    private static boolean sLocating;        // auto-lokacija u toku
    private static boolean sLocateTried;     // auto-lokacija pokusana u ovoj sesiji
    private static long sLocateAt;           // kada je zadnji put pokusana (debounce)

    /**
     * All state is static, so the class is never instantiated.
     */
    private WeatherWidget() {}

    /**
     * Meant to be called once with the Application. If registering the callbacks throws, the error
     * is swallowed and the IP lookup is still started.
     */
    public static void install(Application app) {
        if (sInstalled) return;
        sInstalled = true;
        try {
            app.registerActivityLifecycleCallbacks(new Lifecycle());
        } catch (Throwable ignored) {
        }
        startLocate(app); // auto-odredi grad po IP lokaciji
    }

    // Pokreni geolokaciju na pozadinskoj niti; debounce 5 min. Rucno izabran grad se ne dira.
    private static void startLocate(Context ctx) {
        // sLocating stops a second lookup thread while one runs. A city picked by hand is never
        // replaced, so no lookup is needed then.
        if (sLocating || ctx == null) return;
        if (hasManualCity(ctx)) return; // rucno izabran grad se uvijek postuje
        long now = System.currentTimeMillis();
        // Debounce of 5 minutes: after a try at t=0, a call at t=3 min returns here, while a call
        // at t=6 min runs again. The first call in a process always passes because sLocateTried
        // starts false.
        if (sLocateTried && (now - sLocateAt) < 5L * 60L * 1000L) return;
        sLocateTried = true;
        sLocateAt = now;
        // Set before the thread starts and cleared by LocateTask when it ends; if starting the
        // thread throws, it is reset below so a later call can try again.
        sLocating = true;
        try {
            // The application context is handed over so the task holds no activity while it waits
            // on the network.
            new Thread(new LocateTask(ctx.getApplicationContext()), "dorvetia-locate").start();
        } catch (Throwable t) {
            sLocating = false;
        }
    }

    // Da li je korisnik eksplicitno izabrao grad? Odlucuje city_auto flag;
    // bez flaga se smatra rucnim svaki grad osim Sarajeva.
    private static boolean hasManualCity(Context ctx) {
        // Any exception means "not manual", which lets auto-location proceed.
        try {
            SharedPreferences p = prefs(ctx);
            String saved = p.getString(KEY_NAME, null);
            // With no stored name the app shows the default city, so an IP result may replace it.
            if (saved == null || saved.trim().length() == 0) return false; // nije izabran -> auto
            // GeocodeTask stores the flag as false and LocateTask as true, so a present flag
            // decides directly: false means chosen by hand.
            if (p.contains(KEY_AUTO)) return !p.getBoolean(KEY_AUTO, false);
            // Without the flag the name alone decides, ignoring case and surrounding spaces: a
            // stored "Mostar" counts as manual, a stored " sarajevo " does not.
            return !DEF_NAME.equalsIgnoreCase(saved.trim());
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Every read and write in this class goes through this one private preferences file.
     */
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored display name, or the default name when it is missing, empty or the read
     * throws.
     */
    public static String cityName(Context ctx) {
        try {
            String n = prefs(ctx).getString(KEY_NAME, null);
            if (n != null && n.length() > 0) return n;
        } catch (Throwable ignored) {
        }
        return DEF_NAME;
    }

    /**
     * Coordinates are kept as strings and pasted straight into the forecast URL; a missing or
     * empty value falls back to the default latitude.
     */
    private static String cityLat(Context ctx) {
        try {
            String v = prefs(ctx).getString(KEY_LAT, null);
            if (v != null && v.length() > 0) return v;
        } catch (Throwable ignored) {
        }
        return DEF_LAT;
    }

    private static String cityLon(Context ctx) {
        try {
            String v = prefs(ctx).getString(KEY_LON, null);
            if (v != null && v.length() > 0) return v;
        } catch (Throwable ignored) {
        }
        return DEF_LON;
    }

    /**
     * Name and coordinates are written in one edit; the auto/manual flag is not touched here, so
     * each caller sets it right after.
     */
    private static void saveCity(Context ctx, String name, String lat, String lon) {
        try {
            prefs(ctx).edit().putString(KEY_NAME, name).putString(KEY_LAT, lat).putString(KEY_LON, lon).apply();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Ids are looked up by name at runtime so the widget works in any layout without a compiled id
     * reference; 0 means the id is absent or the lookup threw.
     */
    private static int id(Context ctx, String name) {
        try {
            return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * A missing id yields null without calling findViewById, so callers only need a null or type
     * check.
     */
    private static View find(Activity a, String name) {
        try {
            int i = id(a, name);
            return i == 0 ? null : a.findViewById(i);
        } catch (Throwable t) {
            return null;
        }
    }

    // Ako layout nema "txt_weather", find() vrati null i metoda ne radi nista.
    // Svaki korak je u vlastitom try da jedan pad ne sprijeci ostale.
    private static void apply(Activity a) {
        // Skips finishing activities, which matters because DelayedApply runs 700 ms after resume
        // and the activity may be closing by then.
        if (a == null || a.isFinishing()) return;
        // Each apply also retries auto-location, subject to the 5-minute debounce and the
        // manual-city rule in startLocate.
        startLocate(a);
        // Runs before the weather-view check, so it is attempted even in layouts that have no
        // weather text.
        try { SettingsFocus.attach(a); } catch (Throwable ignored) {}
        View tv = find(a, "txt_weather");
        // Layouts without a TextView named txt_weather end the method here, and nothing is fetched
        // for them.
        if (!(tv instanceof TextView)) return;
        TextView txt = (TextView) tv;
        View iv = find(a, "image_weather");
        ImageView img = iv instanceof ImageView ? (ImageView) iv : null;

        // The stored cache is reloaded only when nothing is in memory and no city change is
        // pending. After a city change sDirty stays true until a fetch succeeds, so the old city's
        // text is never shown from preferences again.
        // Text shown in another language than the app's is dropped and fetched again.
        if (sText != null && !L10n.lang(a).equals(prefs(a).getString(KEY_LANG, null))) sText = null;
        if (sText == null && !sDirty) { // sDirty: promijenjen grad, ne vracaj stari cache
            try {
                SharedPreferences p = prefs(a);
                sText = p.getString(KEY_TEXT, null);
                // Stale cache example: text fetched 31 minutes ago gives 1,860,000 ms, more than
                // REFRESH_MS of 1,800,000, so it is dropped below and fetched again; a missing
                // icon code (-1) drops it too.
                sFetchedAt = p.getLong(KEY_TIME, 0L);
                sCode = p.getInt(KEY_CODE, -1);
                String lang = p.getString(KEY_LANG, null);
                if (lang != null && !lang.equals(L10n.lang(a))) sText = null; // sacuvano na drugom jeziku -> refetch
                // zastario cache ili bez koda ikonice -> refetch
                if (sText != null && (sCode < 0 || System.currentTimeMillis() - sFetchedAt > REFRESH_MS)) sText = null;
            } catch (Throwable ignored) {
            }
        }
        // The view is only updated when there is text; with sText null the TextView keeps whatever
        // it showed before.
        if (sText != null && sText.length() > 0) {
            try {
                txt.setText(sText);
                txt.setVisibility(View.VISIBLE);
            } catch (Throwable ignored) {
            }
            // The icon is set only for a known code and an existing drawable, e.g. code 63 maps to
            // weather_rain and is shown if that drawable exists.
            if (img != null && sCode >= 0) {
                int ic = drawable(a, iconName(sCode));
                if (ic != 0) {
                    try {
                        img.setImageResource(ic);
                        img.setVisibility(View.VISIBLE);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        // Fetch when the city changed, nothing is cached, the code is unknown or the data is older
        // than 30 minutes; e.g. text fetched 10 minutes ago with code 3 and sDirty false starts no
        // fetch.
        if (sDirty || sText == null || sCode < 0 || System.currentTimeMillis() - sFetchedAt > REFRESH_MS) {
            refresh(a);
        }
    }

    /**
     * Same runtime lookup as id(), for drawables; 0 when the name does not exist.
     */
    private static int drawable(Context ctx, String name) {
        try {
            return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Same runtime lookup for layouts; openCityDialog gives up when this returns 0.
     */
    private static int layout(Context ctx, String name) {
        try {
            return ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
        } catch (Throwable t) {
            return 0;
        }
    }

    private static void refresh(final Activity a) {
        // Drops the request while a fetch is running; FetchTask clears the flag when it ends, and
        // a failed thread start clears it below.
        if (sFetching) return;
        sFetching = true;
        try {
            new Thread(new FetchTask(a), "dorvetia-weather").start();
        } catch (Throwable t) {
            sFetching = false;
        }
    }

    // ===== Izbor grada: natpis (label + ikonica) i handler klika (otvara dijalog) =====

    public static String cityLabel(Context ctx) {
        // The prefix comes from L10n in the active language and is followed directly by the stored
        // city name.
        return L10n.get(ctx, L10n.CITY_PREFIX) + cityName(ctx);
    }

    public static int cityIcon(Context ctx) {
        // city ikonica; ako je nema, ikonica jezika
        int id = drawable(ctx, "ic_city");
        // Falls back to a second drawable name, kept exactly as spelled in the resources, when
        // ic_city is absent.
        return id != 0 ? id : drawable(ctx, "image_languange");
    }

    public static View.OnClickListener cityListener(Context ctx) {
        // The activity is resolved once, when the listener is created, not at click time.
        return new CityDialogClick(activityOf(ctx));
    }

    private static Activity activityOf(Context ctx) {
        Context c = ctx;
        // Walks down the wrapper chain until an Activity is found; a null base or a wrapper that
        // returns itself ends the loop so it cannot spin forever.
        while (c instanceof ContextWrapper) { // unwrap omotanih konteksta
            if (c instanceof Activity) return (Activity) c;
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == null || base == c) break;
            c = base;
        }
        // When no Activity is in the chain, the last resumed activity is used, which is null if
        // none is in front.
        return sCurrent; // rezerva: trenutno aktivna Activity
    }

    public static final class CityDialogClick implements View.OnClickListener {
        private final Activity act;
        public CityDialogClick(Activity a) { act = a; }
        /**
         * Opens the city dialog on the activity captured when the listener was made.
         */
        @Override public void onClick(View v) { openCityDialog(act); }
    }

    // Dijalog za unos grada: bez naslova, transparentna pozadina, tastatura uvijek vidljiva.
    static void openCityDialog(final Activity act) {
        // Builds the dialog from the dialog_city layout; without that layout it returns before
        // show(). Optional views are null- or type-checked before use, and any exception is logged
        // rather than thrown to the click handler.
        Log.i(TAG, "dijalog grada");
        try {
            final Dialog d = new Dialog(act);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int lay = layout(act, "dialog_city");
            if (lay == 0) return;
            d.setContentView(lay);
            Window w = d.getWindow();
            if (w != null) {
                w.setBackgroundDrawableResource(android.R.color.transparent);
                w.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Keeps the keyboard open as soon as the dialog shows so the user can type
                // straight away.
                w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

            final EditText edit = d.findViewById(id(act, "edit_city"));
            // natpisi iz L10n
            View title = d.findViewById(id(act, "txt_city_title"));
            if (title instanceof TextView) ((TextView) title).setText(L10n.get(act, L10n.CITY_TITLE));
            View subtitle = d.findViewById(id(act, "txt_city_hint"));
            if (subtitle instanceof TextView) ((TextView) subtitle).setText(L10n.get(act, L10n.CITY_SUB));
            if (edit != null) {
                edit.setHint(L10n.get(act, L10n.CITY_HINT));
                // Prefills the current city and puts the cursor at its end so the name can be
                // edited or cleared quickly.
                edit.setText(cityName(act));
                edit.setSelection(edit.getText().length());
                // The keyboard action key submits the same way as the save button.
                edit.setOnEditorActionListener(new CityEditorAction(act, d, edit));
            }
            View btnSave = d.findViewById(id(act, "btn_city_ok"));
            if (btnSave instanceof TextView) ((TextView) btnSave).setText(L10n.get(act, L10n.SAVE));
            // The save listener gets the EditText even if it is null; submit() then reads an empty
            // query and shows the empty-name toast.
            if (btnSave != null) btnSave.setOnClickListener(new CitySaveClick(act, d, edit));
            View btnCancel = d.findViewById(id(act, "btn_city_cancel"));
            if (btnCancel instanceof TextView) ((TextView) btnCancel).setText(L10n.get(act, L10n.CANCEL));
            if (btnCancel != null) btnCancel.setOnClickListener(new CityCancelClick(d));

            d.show();
        } catch (Throwable t) {
            Log.e(TAG, "dijalog greska", t);
        }
    }

    static final class CityEditorAction implements TextView.OnEditorActionListener {
        private final Activity act;
        private final Dialog d;
        private final EditText edit;
        CityEditorAction(Activity a, Dialog dd, EditText e) { act = a; d = dd; edit = e; }
        /**
         * Any editor action, whatever its actionId, submits; returning true consumes the event so
         * the keyboard does not act on it further.
         */
        @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            new CitySaveClick(act, d, edit).submit();
            return true;
        }
    }

    static final class CitySaveClick implements View.OnClickListener {
        private final Activity act;
        private final Dialog d;
        private final EditText edit;
        CitySaveClick(Activity a, Dialog dd, EditText e) { act = a; d = dd; edit = e; }
        @Override public void onClick(View v) { submit(); }
        /**
         * An empty or whitespace-only name shows a toast and leaves the dialog open. Otherwise the
         * dialog closes first and the result arrives later as a toast from GeocodeTask.
         */
        void submit() {
            String q = "";
            try { if (edit != null) q = edit.getText().toString().trim(); } catch (Throwable ignored) {}
            if (q.length() == 0) {
                Toast.makeText(act, L10n.get(act, L10n.CITY_EMPTY), Toast.LENGTH_SHORT).show();
                return;
            }
            try { d.dismiss(); } catch (Throwable ignored) {}
            // geokodiranje ide mrezom, zato van main niti
            try { new Thread(new GeocodeTask(act, q), "dorvetia-geocode").start(); }
            catch (Throwable t) { Log.e(TAG, "geocode thread", t); }
        }
    }

    static final class CityCancelClick implements View.OnClickListener {
        private final Dialog d;
        CityCancelClick(Dialog dd) { d = dd; }
        @Override public void onClick(View v) { try { d.dismiss(); } catch (Throwable ignored) {} }
    }

    // Od svih kandidata open-meteo geokodiranja bira onaj sa najvecom populacijom.
    // Ako nema kandidata ili je najveci ispod 100000, prvo se pita OpenStreetMap.
    private static String[] geocode(String name, String lang) {
        // Returns {name, lat, lon} or null. Up to 10 Open-Meteo candidates are read, and the
        // largest by population wins: with populations 5,000 and 250,000 the second is chosen. A
        // candidate without population counts as 0; bestPop starts at -1, so the first complete
        // candidate is still accepted, and on ties the earlier one stays.
        HttpURLConnection conn = null;
        String[] out = null;
        try {
            String q = URLEncoder.encode(name, "UTF-8");
            String url = "https://geocoding-api.open-meteo.com/v1/search?name=" + q
                    + "&count=10&language=" + lang + "&format=json";
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            int code = conn.getResponseCode();
            // A non-2xx status returns null directly. A missing "results" array means no
            // candidate, so Nominatim is asked.
            if (code < 200 || code >= 300) {
                Log.i(TAG, "geocode http " + code);
                return null;
            }
            String body = readAll(conn.getInputStream());
            int arr = body.indexOf("\"results\":[");
            if (arr < 0) {
                Log.i(TAG, "geocode bez rezultata za " + name);
                return geocodeOsm(name, lang);
            }
            String seg = body.substring(arr);
            // prodji kroz sve kandidate, zadrzi onaj sa najvecom populacijom
            double bestPop = -1;
            // lat and lon are only meaningful once bestName is set; both are filled together
            // inside the loop.
            String bestName = null;
            double lat = 0, lon = 0;
            int pos = 0;
            // Each candidate is the text from one '{' to the next '}', and the scan resumes after
            // that '}'. Candidates missing a name or either coordinate are skipped.
            while (true) {
                int s = seg.indexOf('{', pos);
                if (s < 0) break;
                int e = seg.indexOf('}', s);
                if (e < 0) break;
                String obj = seg.substring(s, e + 1);
                String nm = text(obj, "\"name\":\"");
                Double la = number(obj, "\"latitude\":");
                Double lo = number(obj, "\"longitude\":");
                if (nm != null && la != null && lo != null) {
                    Double pop = number(obj, "\"population\":");
                    double p = pop == null ? 0 : pop;
                    if (p > bestPop) { bestPop = p; bestName = nm; lat = la; lon = lo; }
                }
                pos = e + 1;
            }
            // If the best is below 100,000 (e.g. 40,000), Nominatim is asked first and its result
            // wins when it has one; otherwise the Open-Meteo candidate is used.
            if (bestName == null || bestPop < 100000) {
                String[] osm = geocodeOsm(name, lang);
                if (osm != null) return osm;
            }
            if (bestName == null) {
                return null;
            }
            Log.i(TAG, "geocode " + name + " -> " + bestName + " " + lat + "," + lon);
            out = new String[]{ bestName, String.valueOf(lat), String.valueOf(lon) };
        } catch (Throwable t) {
            Log.e(TAG, "geocode greska", t);
            return null;
        } finally {
            // Runs also after the early returns in the try, so the connection is disconnected on
            // every path.
            if (conn != null) conn.disconnect();
        }
        return out;
    }

    // OpenStreetMap Nominatim rezerva (featureType=city); uzima prvi pogodak.
    private static String[] geocodeOsm(String name, String lang) {
        // Returns {name, lat, lon} from the first match or null. Although limit=5 is requested,
        // text() and number() take the first occurrence in the whole body, so only the first
        // result is used.
        HttpURLConnection c = null;
        try {
            String q = URLEncoder.encode(name, "UTF-8");
            String u = "https://nominatim.openstreetmap.org/search?q=" + q
                    + "&format=jsonv2&limit=5&accept-language=" + lang + "&featureType=city";
            c = (HttpURLConnection) new URL(u).openConnection();
            c.setConnectTimeout(CONNECT_TIMEOUT); c.setReadTimeout(READ_TIMEOUT);
            // The request carries an identifying User-Agent header, which this geocoding service
            // expects from clients.
            c.setRequestProperty("User-Agent", "DorveTiaPro/4.3 (weather widget)");
            c.setRequestMethod("GET"); c.setUseCaches(false);
            int code = c.getResponseCode();
            if (code < 200 || code >= 300) { Log.i(TAG, "osm http " + code); return null; }
            String body = readAll(c.getInputStream());
            String nm = text(body, "\"name\":\"");
            // number() skips quotes, so coordinates sent as quoted strings such as "lat":"43.85"
            // still parse.
            Double la = number(body, "\"lat\":");
            Double lo = number(body, "\"lon\":");
            if (nm == null || la == null || lo == null) return null;
            Log.i(TAG, "osm " + name + " -> " + nm + " " + la + "," + lo);
            return new String[]{ nm, String.valueOf(la), String.valueOf(lo) };
        } catch (Throwable t) { Log.e(TAG, "osm greska", t); return null; }
        finally { if (c != null) c.disconnect(); }
    }

    // Vrijednost prvog pojavljivanja JSON kljuca: string bez navodnika ili sirovi literal do , ili }
    private static String field(String json, String key) {
        // Finds the first quoted key anywhere in the text, including nested objects. For
        // {"city":"Tuzla","latitude":44.5}, "city" gives Tuzla and "latitude" gives 44.5. A string
        // value ends at the next quote; any other value runs to the next comma or brace and is
        // trimmed.
        try {
            int k = json.indexOf("\"" + key + "\"");
            if (k < 0) return null;
            int colon = json.indexOf(':', k + key.length() + 2);
            if (colon < 0) return null;
            colon++;
            while (colon < json.length() && Character.isWhitespace(json.charAt(colon))) colon++;
            if (colon >= json.length()) return null;
            if (json.charAt(colon) == '"') { // string vrijednost
                int s = colon + 1, end = json.indexOf('"', s);
                return end < 0 ? null : json.substring(s, end);
            }
            // broj ili literal — do , ili }
            int end = colon;
            while (end < json.length() && ",}".indexOf(json.charAt(end)) < 0) end++;
            return json.substring(colon, end).trim();
        } catch (Throwable t) { return null; }
    }

    private static Double parseDouble(String s) {
        // A null argument throws inside the try and comes back as null, so field() results can be
        // passed in without checks.
        try { return Double.valueOf(s.trim()); } catch (Throwable t) { return null; }
    }

    // Odredi lokaciju IP geolokacijom, redom preko vise servisa. Vraca {name, lat, lon} ili null.
    private static String[] locateByIp() {
        // Services are tried in this order. A non-2xx status, missing data or an exception moves
        // on to the next one, and null is returned only after all three fail.
        String[] urls = { "https://ipwho.is/", "https://ipinfo.io/json", "https://ipapi.co/json/" };
        for (String u : urls) {
            HttpURLConnection c = null;
            InputStream is = null;
            try {
                c = (HttpURLConnection) new URL(u).openConnection();
                c.setConnectTimeout(CONNECT_TIMEOUT);
                c.setReadTimeout(READ_TIMEOUT);
                c.setRequestMethod("GET");
                c.setUseCaches(false);
                c.setRequestProperty("User-Agent", "DorveTiaPro/4.5 (weather widget)");
                int code = c.getResponseCode();
                if (code < 200 || code >= 300) { Log.i(TAG, "ip lokacija http " + code); continue; }
                is = c.getInputStream();
                String body = readAll(is);
                String nm = field(body, "city");
                Double la = parseDouble(field(body, "latitude"));
                Double lo = parseDouble(field(body, "longitude"));
                // When separate latitude and longitude are missing, a combined "loc" value like
                // "43.85,18.41" is split at its first comma.
                if ((la == null || lo == null)) { // "loc":"lat,lon"
                    String loc = field(body, "loc");
                    if (loc != null && loc.indexOf(',') > 0) {
                        la = parseDouble(loc.substring(0, loc.indexOf(',')));
                        lo = parseDouble(loc.substring(loc.indexOf(',') + 1));
                    }
                }
                // A result counts only with a non-empty city name and both coordinates; otherwise
                // the next service is asked.
                if (nm == null || nm.length() == 0 || la == null || lo == null) { Log.i(TAG, "ip lokacija bez podataka"); continue; }
                Log.i(TAG, "ip lokacija " + nm + " " + la + "," + lo);
                return new String[]{ nm, String.valueOf(la), String.valueOf(lo) };
            } catch (Throwable t) {
                Log.e(TAG, "ip lokacija greska", t);
            } finally {
                if (is != null) try { is.close(); } catch (Throwable ignored) {}
                if (c != null) c.disconnect();
            }
        }
        return null;
    }

    /**
     * Asks Open-Meteo for current temperature and weather code at the stored coordinates. It
     * returns the formatted line or null on a non-2xx status, a parse miss or an exception; on
     * success parse() has also set sCode.
     */
    private static String fetch(Context ctx) {
        String url = "https://api.open-meteo.com/v1/forecast"
                + "?latitude=" + cityLat(ctx) + "&longitude=" + cityLon(ctx)
                + "&current=temperature_2m,weather_code&timezone=auto";
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) return null;
            is = conn.getInputStream();
            String body = readAll(is);
            // The display name is read at parse time, so the line shows the city name stored then.
            String r = parse(body, cityName(ctx), ctx); // postavlja i sCode
            Log.i(TAG, "http " + code + " parsed=" + r);
            return r;
        } catch (Throwable t) {
            Log.e(TAG, "fetch greska", t);
            return null;
        } finally {
            if (is != null) try { is.close(); } catch (Throwable ignored) {}
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Lines are joined with no separator; callers only search the result for keys. The reader is
     * closed here, and fetch() also closes the stream afterwards.
     */
    private static String readAll(InputStream is) throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String ln;
        while ((ln = r.readLine()) != null) sb.append(ln);
        r.close();
        return sb.toString();
    }

    // Vrijednost string polja: tekst od kraja kljuca do sljedeceg navodnika
    private static String text(String body, String key) {
        // Only works with keys that include the opening quote of the value. An empty value such as
        // "name":"" makes e equal s and returns null.
        int i = body.indexOf(key);
        if (i < 0) return null;
        int s = i + key.length();
        int e = body.indexOf('"', s);
        if (e <= s) return null;
        return body.substring(s, e);
    }

    // Parsira temperaturu i kod u "<grad>  <deg>°C  ·  <opis>" na aktivnom jeziku.
    private static String parse(String body, String city, Context ctx) {
        // suzi na "current":{...} objekat
        int c = body.indexOf("\"current\":{");
        // Cutting the body at the "current" object makes the key searches below match its values
        // and not an earlier object that repeats the key names. Example: 21.6 and code 3 give
        // "Sarajevo  22°C  ·  " plus the cloudy text; Math.round(-2.5) gives -2.
        if (c >= 0) body = body.substring(c);
        Double temp = number(body, "\"temperature_2m\":");
        Double code = number(body, "\"weather_code\":");
        if (temp == null || code == null) return null;
        sCode = code.intValue(); // kod za ikonicu
        return city + "  " + Math.round(temp) + "\u00B0C  \u00B7  " + describe(ctx, sCode);
    }

    // Broj nakon prvog pojavljivanja kljuca (preskace razmake i navodnike).
    private static Double number(String body, String key) {
        // Skips spaces and quotes after the key and then takes characters of a numeric literal:
        // "temperature_2m":-3.4, yields -3.4. Text like "--" passes the scan but fails
        // Double.valueOf and yields null.
        int i = body.indexOf(key);
        if (i < 0) return null;
        int s = i + key.length();
        while (s < body.length() && (body.charAt(s) == ' ' || body.charAt(s) == '"')) s++;
        int e = s;
        while (e < body.length()) {
            char ch = body.charAt(e);
            if (!((ch >= '0' && ch <= '9') || ch == '-' || ch == '.' || ch == 'e'
                    || ch == 'E' || ch == '+')) break;
            e++;
        }
        if (e <= s) return null;
        try {
            return Double.valueOf(body.substring(s, e));
        } catch (Throwable t) {
            return null;
        }
    }

    // Naziv drawable ikonice za WMO weather_code.
    private static String iconName(int code) {
        // Maps ranges of WMO codes to drawable names: drizzle, rain and rain showers share
        // weather_rain, and codes such as 4 that match no range fall back to weather_cloud.
        if (code == 0) return "weather_sun";
        if (code == 1 || code == 2) return "weather_partly";
        if (code == 3) return "weather_cloud";
        if (code == 45 || code == 48) return "weather_fog";
        if ((code >= 51 && code <= 67) || (code >= 80 && code <= 82)) return "weather_rain";
        if ((code >= 71 && code <= 77) || code == 85 || code == 86) return "weather_snow";
        if (code >= 95) return "weather_storm";
        return "weather_cloud";
    }

    // Lokalizovan opis stanja za WMO kod; nepoznati kod se prikazuje brojem.
    private static String describe(Context ctx, int code) {
        // Finer than the icons: drizzle (51-57), rain (61-67) and showers (80-82) get their own
        // texts. A code outside every range, e.g. 4, is shown as a number through the W_UNKNOWN
        // format.
        if (code == 0) return L10n.get(ctx, L10n.W_CLEAR);
        if (code == 1 || code == 2) return L10n.get(ctx, L10n.W_PARTLY);
        if (code == 3) return L10n.get(ctx, L10n.W_CLOUDY);
        if (code == 45 || code == 48) return L10n.get(ctx, L10n.W_FOG);
        if (code >= 51 && code <= 57) return L10n.get(ctx, L10n.W_DRIZZLE);
        if (code >= 61 && code <= 67) return L10n.get(ctx, L10n.W_RAIN);
        if (code >= 71 && code <= 77) return L10n.get(ctx, L10n.W_SNOW);
        if (code >= 80 && code <= 82) return L10n.get(ctx, L10n.W_SHOWERS);
        if (code == 85 || code == 86) return L10n.get(ctx, L10n.W_SNOW_SHOWERS);
        if (code >= 95) return L10n.get(ctx, L10n.W_STORM);
        return L10n.format(ctx, L10n.W_UNKNOWN, String.valueOf(code));
    }

    private static void save(Context ctx, String text) {
        // Stores sFetchedAt and sCode as they are now, so the caller must update them before
        // calling. The language is saved for the language checks in apply().
        try {
            prefs(ctx).edit().putString(KEY_TEXT, text).putLong(KEY_TIME, sFetchedAt)
                    .putInt(KEY_CODE, sCode).putString(KEY_LANG, L10n.lang(ctx)).apply(); // jezik za provjeru zastarjelosti
        } catch (Throwable ignored) {
        }
    }

    /**
     * Background tasks cannot show Toasts directly, so the message is posted to MAIN as this
     * Runnable.
     */
    static final class ToastTask implements Runnable {
        private final Activity act;
        private final String msg;
        ToastTask(Activity a, String s) { act = a; msg = s; }
        @Override public void run() {
            try { Toast.makeText(act, msg, Toast.LENGTH_SHORT).show(); } catch (Throwable ignored) {}
        }
    }

    static final class GeocodeTask implements Runnable {
        private final Activity act;
        private final String q;
        GeocodeTask(Activity a, String query) { act = a; q = query; }
        /**
         * Runs on the geocode thread. On failure the user gets a not-found toast and nothing
         * changes. On success the city is stored as manual, the cache is reset with sDirty set,
         * and apply, settings refresh and confirmation are posted in that order, so apply already
         * sees sDirty and starts the fetch.
         */
        @Override public void run() {
            String[] geo = geocode(q, L10n.geoLang(act));
            if (geo == null) {
                MAIN.post(new ToastTask(act, L10n.format(act, L10n.CITY_NOT_FOUND, q)));
                return;
            }
            saveCity(act, geo[0], geo[1], geo[2]);
            try { prefs(act).edit().putBoolean(KEY_AUTO, false).apply(); } catch (Throwable ignored) {} // rucni izbor: auto-lokacija ga ne nadvladuje
            // promijenjen grad: ponisti cache da apply() ne vrati stari tekst
            sDirty = true;
            sText = null; sFetchedAt = 0L; sCode = -1;
            // The dialog's activity may no longer be in front, so the resumed one is preferred for
            // redrawing.
            Activity visible = sCurrent != null ? sCurrent : act;
            MAIN.post(new ApplyTask(visible));
            MAIN.post(new RefreshTask(visible));
            MAIN.post(new ToastTask(act, L10n.format(act, L10n.CITY_SET, geo[0])));
        }
    }

    static final class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity a, Bundle b) {}
        @Override public void onActivityStarted(Activity a) {}
        @Override public void onActivityResumed(Activity a) {
            sCurrent = a;
            // Each resume makes this the current activity, retries locating, and then runs apply()
            // 700 ms later.
            startLocate(a);
            // odgodi primjenu nakon onResume
            MAIN.postDelayed(new DelayedApply(a), 700L);
        }
        @Override public void onActivityPaused(Activity a) {
            // Cleared only when the same activity pauses, so a pause or destroy of another
            // activity does not drop the one now in front.
            if (sCurrent == a) sCurrent = null;
        }
        @Override public void onActivityStopped(Activity a) {}
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        @Override public void onActivityDestroyed(Activity a) {
            if (sCurrent == a) sCurrent = null;
        }
    }

    /**
     * Holds the resumed activity for the delayed apply; apply() itself skips it if it is finishing
     * by then.
     */
    static final class DelayedApply implements Runnable {
        private final Activity a;

        DelayedApply(Activity a) {
            this.a = a;
        }

        @Override
        public void run() {
            apply(a);
        }
    }

    static final class LocateTask implements Runnable {
        private final android.content.Context ctx;
        LocateTask(android.content.Context c) { ctx = c; }
        /**
         * Runs on the locate thread. sLocating is cleared before the checks, so a later
         * startLocate can run even when this lookup found nothing.
         */
        @Override public void run() {
            String[] geo = locateByIp(); // {name, lat, lon} ili null
            sLocating = false;
            // A city chosen by hand while the lookup ran is kept.
            if (geo == null || ctx == null || hasManualCity(ctx)) return;
            saveCity(ctx, geo[0], geo[1], geo[2]);
            try { prefs(ctx).edit().putBoolean(KEY_AUTO, true).apply(); } catch (Throwable ignored) {} // auto-otkriveno: moze se nadvladati
            // Same reset as after a manual choice: sDirty keeps the old city's cached text from
            // coming back from preferences.
            sDirty = true; sText = null; sFetchedAt = 0L; sCode = -1;
            // With no activity in front nothing is posted; the next resume's apply() sees sDirty
            // and fetches.
            Activity a = sCurrent;
            if (a != null) {
                MAIN.post(new ApplyTask(a));
                MAIN.post(new RefreshTask(a));
            }
        }
    }

    /**
     * Main-thread wrapper so background tasks can call apply().
     */
    static final class ApplyTask implements Runnable {
        private final Activity a;
        ApplyTask(Activity act) { a = act; }
        @Override public void run() { apply(a); }
    }

    /**
     * Refreshes the settings panel, not the weather; posted after a city change so the new city
     * label shows there.
     */
    static final class RefreshTask implements Runnable {
        private final Activity a;
        RefreshTask(Activity act) { a = act; }
        @Override public void run() { refreshSettings(a); }
    }

    static final class FetchTask implements Runnable {
        private final Activity a;

        FetchTask(Activity a) {
            this.a = a;
        }

        @Override
        public void run() {
            // The coordinates are captured before fetching so the result can be matched to the
            // city it was fetched for.
            String city = cityLat(a) + "," + cityLon(a);
            String text = fetch(a);
            // Cleared before any post, so the apply posted below can start a new fetch at once. On
            // failure sDirty stays as it was and no apply is posted.
            sFetching = false;
            if (text == null) return; // neuspjeh; zadnji uspjesni tekst ostaje
            // The city changed during the fetch: its result is dropped and apply() fetches again.
            if (!city.equals(cityLat(a) + "," + cityLon(a))) {
                MAIN.post(new ApplyTask(sCurrent != null ? sCurrent : a));
                return;
            }
            // On success the memory cache, the clean flag and the time are set before save(),
            // which writes these values to preferences.
            sText = text;
            sDirty = false;
            sFetchedAt = System.currentTimeMillis();
            save(a, text);
            Activity ui = sCurrent != null ? sCurrent : a;
            MAIN.post(new ApplyTask(ui));
        }
    }

    // Adapter panela postavki; osvjezava se refleksijom nakon promjene grada.
    private static Object sSettingsAdapter;

    /**
     * Registered by the settings screen and kept in a static field until replaced.
     */
    public static void settingsAdapter(Object adapter) { sSettingsAdapter = adapter; }

    /**
     * Tries each public no-argument method name in order through reflection and stops at the first
     * call that succeeds; if neither exists or both throw, nothing happens.
     */
    private static void refreshSettings(Activity activity) {
        Object adapter = sSettingsAdapter;
        if (adapter == null) return;
        String[] names = { "notifyDataSetChanged", "d" };
        for (int i = 0; i < names.length; i++) {
            try {
                Method m = adapter.getClass().getMethod(names[i], (Class<?>[]) null);
                m.setAccessible(true);
                m.invoke(adapter, (Object[]) null);
                return;
            } catch (Throwable ignored) {
            }
        }
    }
}
