/*
 * Shows a version-and-notice line in the TextView with resource id "txt_version" of whichever
 * activity resumes. install registers lifecycle callbacks once, and each resume posts apply 700 ms
 * later on the main thread. apply shows the cached text, taken first from memory, then from
 * SharedPreferences, then from the local version, and starts one background FetchTask once that
 * text is more than 30 minutes old. The task asks the notes URL first and the update URL only when
 * no notes come back. It stores the result in memory and in prefs, then posts ApplyTask to redraw.
 * All state lives in static fields shared by every activity.
 */
package com.dorvetia.updater;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Prikazuje verziju i obavijest u TextView-u "txt_version" svake activity.
 *
 * Obavijest dolazi sa servera ("text" ili "notes[].content"); ako nema servera,
 * pada natrag na lokalnu verziju.
 */
public final class PanelInfo {

    private static final String TAG = "DorveTiaPanel";
    private static final String PREFS = "dorvetia_panel";
    private static final String KEY_TEXT = "text_v2";
    private static final String KEY_TIME = "time_v2";
    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final long REFRESH_MS = 30L * 60L * 1000L;

    /**
     * Main-looper handler, so the delayed apply and the redraw posted by the fetch thread both
     * touch views on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean sInstalled;
    /**
     * Set before the fetch thread starts. It is cleared by FetchTask after its network calls, or
     * at once if the thread cannot start.
     */
    private static boolean sFetching;
    private static String sText;          // zadnje poznati prikazani tekst
    private static long sFetchedAt;       // kad je zadnje dohvaćen
    /**
     * The activity last resumed and not yet paused or destroyed. FetchTask redraws into it when it
     * is set, rather than into the activity that started the fetch.
     */
    private static Activity sCurrent;

    private PanelInfo() {
    }

    /** Prikači se na Application. Idempotentno; radi za SVAKU activity. */
    public static void install(Application app) {
        // A second call returns here, so the callbacks are registered at most once per process.
        if (sInstalled) return;
        sInstalled = true;
        try {
            // If registration throws, the failure is swallowed and no activity ever gets the
            // panel.
            app.registerActivityLifecycleCallbacks(new Lifecycle());
        } catch (Throwable ignored) {
        }
    }

    static final class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity a) {
            // The delayed apply receives this activity directly, not sCurrent, and re-checks
            // isFinishing when it runs.
            sCurrent = a;
            // Primijeni s odgodom od 700 ms.
            MAIN.postDelayed(new DelayedApply(a), 700L);
        }

        @Override
        public void onActivityPaused(Activity a) {
            // The equality check stops an older activity from clearing a newer one that has
            // already become current.
            if (sCurrent == a) sCurrent = null;
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            // An activity can be destroyed after the next one has resumed, so it is cleared only
            // if it is still the current one.
            if (sCurrent == a) sCurrent = null;
        }

        @Override
        public void onActivityCreated(Activity a, Bundle b) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }
    }

    static final class DelayedApply implements Runnable {
        private final Activity activity;

        DelayedApply(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            apply(activity);
        }
    }

    private static void apply(Activity a) {
        // The activity may have finished during the 700 ms delay or before the fetch completed.
        if (a == null || a.isFinishing()) return;
        try {
            // Preskoči ChangePlaylist ekrane.
            String cn = a.getClass().getSimpleName();
            // Screens whose simple class name contains "ChangePlaylist" never get the panel.
            if (cn.indexOf("ChangePlaylist") >= 0) return;
        } catch (Throwable ignored) {
        }
        int id;
        try {
            // The id is looked up by name at runtime, so any layout that declares txt_version gets
            // the text.
            id = a.getResources().getIdentifier("txt_version", "id", a.getPackageName());
        } catch (Throwable t) {
            return;
        }
        // getIdentifier returns 0 when the package defines no such id.
        if (id == 0) return;
        TextView tv;
        try {
            tv = a.findViewById(id);
        } catch (Throwable t) {
            return;
        }
        // The id exists but this activity's layout does not contain the view.
        if (tv == null) return;

        // Učitaj zadnju poznatu (iz prefs-a) odmah — da se vidi i offline.
        if (sText == null) {
            // Runs only while sText is null, so prefs are read at most once per successful load. A
            // missing time reads as 0, which makes the cache count as stale.
            try {
                SharedPreferences p = a.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                sText = p.getString(KEY_TEXT, null);
                sFetchedAt = p.getLong(KEY_TIME, 0L);
            } catch (Throwable ignored) {
            }
        }
        // With nothing cached the text becomes, for example, "v4.3". sFetchedAt stays 0, so a
        // refresh follows below.
        if (sText == null) {
            // Prije prvog dohvata: lokalna verzija.
            sText = "v" + localVersion(a);
        }
        try {
            tv.setText(sText);
            tv.setVisibility(View.VISIBLE);
        } catch (Throwable ignored) {
        }

        // Stara cache? Osvježi u pozadini.
        long now = System.currentTimeMillis();
        // For example, a fetch 31 minutes ago gives 1,860,000 > 1,800,000 and triggers a refresh.
        // A time of 0 is always older than the limit.
        if (now - sFetchedAt > REFRESH_MS) refresh(a);
    }

    private static void refresh(Activity a) {
        // At most one fetch runs at a time. Later stale applies return here until the flag is
        // cleared.
        if (sFetching) return;
        sFetching = true;
        try {
            new Thread(new FetchTask(a), "dorvetia-panel-info").start();
        } catch (Throwable t) {
            // Cleared so that a later apply can try again.
            sFetching = false;
        }
    }

    static final class FetchTask implements Runnable {
        private final Activity activity;

        FetchTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // fetchNotes returns either null or non-empty text. The update URL is therefore
            // queried only when the notes request gave nothing.
            String notes = fetchNotes();
            JSONObject meta = (notes == null || notes.length() == 0)
                    ? UpdateChecker.fetch(UpdateChecker.updateUrl())
                    : null;
            // Cleared before the result is checked. On failure sFetchedAt is unchanged, so the
            // next stale apply retries.
            sFetching = false;
            if (notes == null && meta == null) {
                Log.i(TAG, "panel nije dostupan, ostaje " + sText);
                return;
            }
            // A non-null meta means the notes were null. Its server versionName is then used,
            // while notes text is always paired with the local version.
            String text = meta != null
                    ? build(meta, activity)
                    : build(notes, activity);
            sText = text;
            // Must come before save, which writes sFetchedAt together with the text.
            sFetchedAt = System.currentTimeMillis();
            save(activity, text);
            Log.i(TAG, "panel info: " + text);
            // Prefers the activity on screen now, since the one that started the fetch may have
            // gone.
            final Activity target = sCurrent != null ? sCurrent : activity;
            MAIN.post(new ApplyTask(target));
        }
    }

    static final class ApplyTask implements Runnable {
        private final Activity activity;

        ApplyTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            apply(activity);
        }
    }

    /**
     * Persists text and time together. apply is asynchronous, and any failure is swallowed.
     */
    private static void save(Context c, String text) {
        try {
            c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_TEXT, text)
                    .putLong(KEY_TIME, sFetchedAt)
                    .apply();
        } catch (Throwable ignored) {
        }
    }

    /** Verzija i bilješke iz JSON-a servera, ili lokalna verzija ako je nema. */
    static String build(JSONObject update, Context c) {
        // For example, {"versionName":"5.0","notes":"<b>Fixes</b>\nmore"} gives "v5.0  ·  Fixes
        // more". A missing or empty versionName falls back to the local version.
        String version = update.optString("versionName", "");
        String notes = update.optString("notes", "");
        if (version == null || version.length() == 0) version = localVersion(c);
        String n = clean(notes);
        StringBuilder sb = new StringBuilder();
        sb.append('v').append(version);
        if (n.length() > 0) sb.append("  ·  ").append(n);
        return sb.toString();
    }

    /** Lokalna verzija appa, npr. "4.3". */
    static String localVersion(Context c) {
        try {
            // Reads versionName from the installed package. Flags 0 requests no extra data.
            String v = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            if (v != null && v.length() > 0) return v;
        } catch (Throwable ignored) {
        }
        // Returned when the lookup throws or yields null or empty.
        return "4.3";
    }

    /** Čisti tekst: bez HTML tagova, na jedan red. */
    private static String clean(String s) {
        if (s == null) return "";
        // Each tag becomes a space rather than nothing, so words on either side do not join.
        // "<b>Fixes</b>\nmore" becomes " Fixes \nmore".
        String t = s.replaceAll("<[^>]*>", " ");
        t = t.replace('\n', ' ').replace('\r', ' ').replace('\t', ' ');
        // Collapses whitespace runs and trims, so the example ends as "Fixes more". Null input
        // gives "".
        t = t.replaceAll("\\s+", " ").trim();
        return t;
    }

    /** Lokalna verzija + obavijest: "v4.3  ·  obavijest". */
    static String build(String text, Context c) {
        // The notice is always paired with the local version. An empty cleaned notice leaves only,
        // for example, "v4.3".
        StringBuilder sb = new StringBuilder();
        sb.append('v').append(localVersion(c));
        String t = clean(text);
        if (t.length() > 0) sb.append("  ·  ").append(t);
        return sb.toString();
    }

    /** Obavijest sa servera: "text" ili sastavljeno iz "notes[].content". */
    private static String fetchNotes() {
        // Returns null when the request gives no JSON.
        JSONObject meta = UpdateChecker.fetch(UpdateChecker.noteUrl());
        if (meta == null) return null;
        String txt = meta.optString("text", "");
        // A non-empty "text" wins over the notes array.
        if (txt != null && txt.length() > 0) return txt;
        JSONArray notes = meta.optJSONArray("notes");
        if (notes == null || notes.length() == 0) return null;
        StringBuilder sb = new StringBuilder();
        // Joins the non-empty "content" values with "  ·  ". For example,
        // [{"content":"A"},{},{"content":"B"}] gives "A  ·  B".
        for (int i = 0; i < notes.length(); i++) {
            JSONObject n = notes.optJSONObject(i);
            if (n == null) continue;
            String s = n.optString("content", "");
            if (s == null || s.length() == 0) continue;
            if (sb.length() > 0) sb.append("  ·  ");
            sb.append(s);
        }
        // Returns null rather than "" when nothing usable was found.
        return sb.length() > 0 ? sb.toString() : null;
    }
}
