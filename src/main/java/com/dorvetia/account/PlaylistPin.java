/*
 * Intercepts one kind of playlist-open request and, when the playlist model reports is_protected
 * "1" and no recent unlock is stored, shows a numpad dialog instead of letting the open run. The
 * caller passes its activity, the model, an action code and a callback, and gate reads the model's
 * fields by reflection and returns false when it takes over. A submitted PIN is checked by an HTTP
 * request on a worker thread, and the result is posted back to the UI thread. There, success
 * stores a timestamp in private preferences and hands the same model and action to the callback's
 * invoke method. Any exception inside gate is logged and the open proceeds.
 */
package com.dorvetia.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvetia.updater.UpdateChecker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Client-side PIN gate for protected playlists.
 *
 * If a playlist has is_protected == "1", the PIN is asked for before the open
 * goes through.  The PIN is checked against the panel server, and a successful
 * unlock is remembered locally for a few minutes.
 */
public final class PlaylistPin {
    /**
     * Log tag shared by every error and info log in this class.
     */
    private static final String TAG = "DorveTiaPin";
    /**
     * Name of the preferences file that holds one unlock timestamp per playlist name; it is
     * separate from the "PREF" file read for device and language settings.
     */
    private static final String PREFS = "dorvetia_pin_state";
    /**
     * Unlock lifetime of five minutes: 300000 ms / 1000 / 60 = 5.
     */
    private static final long UNLOCK_MS = 300000L;
    /**
     * Timeouts in milliseconds for the verify request: 6 s to connect, 8 s for each read.
     */
    private static final int CONNECT_TIMEOUT = 6000;
    private static final int READ_TIMEOUT = 8000;

    /**
     * Private constructor: everything is reached through static methods and nested classes.
     */
    private PlaylistPin() {
    }

    /**
     * @return true -> the click should run normally; false -> the click was
     *         intercepted and the PIN dialog was shown instead.
     */
    public static boolean gate(Object host, Object model, int action, Object callback) {
        // Wraps the whole check so that an exception from reflection, preferences or the dialog
        // can only make the open go ahead, never block it.
        try {
            // Without an Activity there is no window for the dialog, so non-activity hosts and
            // null models pass straight through.
            if (!(host instanceof Activity) || model == null) {
                return true;
            }
            Activity activity = (Activity) host;
            Log.i(TAG, "gate action=" + action);

            // Only action 2 is gated.
            if (action != 2) {
                return true;
            }

            // The flag is read by reflection, so a model without getIs_protected yields "" and is
            // treated as unprotected; only the exact string "1" counts.
            if (!"1".equals(invokeString(model, "getIs_protected"))) {
                return true;
            }
            // The name is the key for the stored unlock; an empty name, including one from a
            // missing getName, cannot be remembered, so the open is allowed.
            String name = invokeString(model, "getName");
            if (name.length() == 0) {
                return true;
            }

            // A correct PIN within the last five minutes lets the open through without asking
            // again.
            if (isUnlocked(activity, name)) {
                return true;
            }

            // The dialog keeps model, action and callback so that a correct PIN can replay this
            // same open later through redispatch.
            askPin(activity, model, name, action, callback);
            return false; // intercepted; the PIN dialog takes over
        } catch (Throwable t) {
            Log.e(TAG, "gate", t);
            return true; // never break a normal open on a bug here
        }
    }

    /**
     * Calls a public no-argument method by name and returns its value as a string; a null result
     * and any reflection or invocation failure both become "", which callers treat as absent.
     */
    private static String invokeString(Object target, String method) {
        try {
            Object value = target.getClass().getMethod(method).invoke(target);
            return value == null ? "" : String.valueOf(value);
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Opens the unlock-state file; isUnlocked and markUnlocked both go through here so they agree
     * on the file name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Builds the per-playlist key, e.g. name "Sports" gives "u_Sports"; playlists with the same
     * name share one unlock.
     */
    private static String key(String name) {
        return "u_" + name;
    }

    /**
     * Accepts a stored unlock time while less than UNLOCK_MS has passed: saved 1,000,000 and now
     * 1,200,000 gives 200,000 < 300,000, so unlocked; at 1,300,000 the difference reaches 300,000
     * and the PIN is asked again. A missing key reads as 0 and fails the first test.
     */
    private static boolean isUnlocked(Context context, String name) {
        try {
            long until = prefs(context).getLong(key(name), 0L);
            return until > 0L && System.currentTimeMillis() - until < UNLOCK_MS;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Stores the current time as the unlock moment; apply() writes asynchronously, and a failure
     * here only means the PIN will be asked again next time.
     */
    private static void markUnlocked(Context context, String name) {
        try {
            prefs(context).edit().putLong(key(name), System.currentTimeMillis()).apply();
        } catch (Throwable ignored) {
        }
    }

    /* ------------------------------------------------------------------ *
     *  UI (plain Android widgets).                                         *
     * ------------------------------------------------------------------ */

    private static int dp(Context context, float value) {
        // Converts dp to pixels with rounding: 22 dp at density 2.0 gives 44.5, truncated to 44,
        // and 22 dp at 1.5 gives 33.5, truncated to 33. If the display metrics cannot be read, the
        // dp value is used as pixels.
        try {
            float d = context.getResources().getDisplayMetrics().density;
            return (int) (value * d + 0.5f);
        } catch (Throwable t) {
            return (int) value;
        }
    }

    /**
     * Alternative PIN prompt built on a system-keyboard EditText and a standard AlertDialog with
     * OK and Cancel buttons; its OK path runs through OkClick, Check and Done rather than Submit,
     * VerifyTask and Verified. A finishing activity gets no dialog.
     */
    private static void askPinLegacy(final Activity activity, final Object model, final String name, final int action,
                                     final Object callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            LinearLayout box = new LinearLayout(activity);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(dp(activity, 22), dp(activity, 16), dp(activity, 22), dp(activity, 4));

            TextView info = new TextView(activity);
            info.setText(PinText.t(activity, PinText.LIST) + ": " + name);
            info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            info.setGravity(Gravity.CENTER);
            box.addView(info);

            final EditText input = new EditText(activity);
            // Numeric password input keeps the soft keyboard numeric and hides the digits; the
            // length filter caps entry at 8 characters, the same limit Key applies on the numpad.
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            input.setHint(PinText.t(activity, PinText.HINT));
            input.setGravity(Gravity.CENTER);
            input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(activity, 12);
            box.addView(input, lp);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(PinText.t(activity, PinText.TITLE));
            builder.setView(box);
            // An AlertDialog's positive button closes the dialog when pressed, so this prompt is
            // already gone by the time the server answers; a wrong PIN then only shows a toast.
            builder.setPositiveButton(PinText.t(activity, PinText.OK),
                    new OkClick(activity, model, name, action, callback, input));
            // A null listener on the negative button just closes the dialog with nothing else
            // done.
            builder.setNegativeButton(PinText.t(activity, PinText.CANCEL), null);
            builder.setCancelable(true);
            builder.create().show();
        } catch (Throwable t) {
            Log.e(TAG, "askPin", t);
        }
    }

    /** Blocking server check -- always called off the UI thread. */
    private static boolean verify(Context context, String name, String pin) {
        // Declared outside the try so the finally block can close the stream and disconnect
        // whatever was opened, whether the method returns early, succeeds or throws.
        InputStream stream = null;
        HttpURLConnection conn = null;
        try {
            // Device identity comes from the app's "PREF" file; a MAC shorter than 11 characters,
            // including the "" default, ends the check as invalid without any network call.
            SharedPreferences prefs = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
            String mac = prefs.getString("mac_address", "");
            String key = prefs.getString("device_key", "");
            if (mac == null || mac.length() < 11) {
                return false;
            }
            // All values go in the query string of a GET to account.php on the panel base, each
            // passed through Uri.encode so characters such as '&' or spaces in a playlist name
            // cannot split the parameters.
            URL url = new URL(UpdateChecker.panelBase() + "account.php?verify_pin=1"
                    + "&mac=" + Uri.encode(mac)
                    + "&key=" + Uri.encode(key == null ? "" : key)
                    + "&playlist=" + Uri.encode(name)
                    + "&pin=" + Uri.encode(pin));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            // Any status outside 200–299, such as 403 or 500, is reported as invalid, the same as
            // a rejected PIN.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return false;
            }
            stream = conn.getInputStream();
            // Lines are joined without separators, which leaves a JSON body intact; only a true
            // "valid" member unlocks, while a missing member yields false and malformed JSON
            // throws into the catch below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
            }
            reader.close();
            return new JSONObject(out.toString()).optBoolean("valid", false);
        } catch (Throwable t) {
            // Network errors, timeouts and parse errors all end as false, so the caller cannot
            // tell a server failure from a wrong PIN.
            Log.e(TAG, "verify", t);
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Flip is_protected on the model. */
    private static void setProtected(Object model, String value) {
        try {
            // Looks up setIs_protected(String) on the model's class at run time; a model without
            // it is left unchanged and the failure is ignored.
            model.getClass().getMethod("setIs_protected", String.class).invoke(model, value);
        } catch (Throwable ignored) {
        }
    }

    /** Hand the same (model, action) back to the callback's invoke method. */
    private static void redispatch(Activity activity, Object model, int action, Object callback) {
        // With no callback the unlock is still remembered but nothing is opened.
        if (callback == null) {
            return;
        }
        try {
            // Finds a public invoke taking three Object parameters and calls it with the model,
            // the action boxed as an Integer, and Boolean.TRUE as the third argument. A callback
            // class without such a method only produces a log entry.
            Method d = callback.getClass().getMethod("invoke", Object.class, Object.class, Object.class);
            d.invoke(callback, model, action, Boolean.TRUE);
        } catch (Throwable t) {
            Log.e(TAG, "redispatch", t);
        }
    }

    /**
     * OK button of the legacy dialog: verify the PIN against the server off the UI thread.
     */
    static final class OkClick implements DialogInterface.OnClickListener {
        /**
         * Captures everything the asynchronous steps need, since the button listener outlives the
         * askPinLegacy call; Check and Done read these fields directly.
         */
        private final Activity activity;
        private final Object model;
        private final String name;
        private final int action;
        private final Object callback;
        private final EditText input;

        OkClick(Activity activity, Object model, String name, int action, Object callback, EditText input) {
            this.activity = activity;
            this.model = model;
            this.name = name;
            this.action = action;
            this.callback = callback;
            this.input = input;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The typed PIN is trimmed; an empty entry shows the hint as a toast and starts no
            // request.
            String pin = input == null || input.getText() == null ? "" : input.getText().toString().trim();
            if (pin.length() == 0) {
                Toast.makeText(activity, PinText.t(activity, PinText.HINT), Toast.LENGTH_SHORT).show();
                return;
            }
            // verify blocks on the network, so it runs on a new named thread rather than inside
            // the click handler.
            new Thread(new Check(this), "dorvetia-pin").start();
        }
    }

    /** Background verify, then report back on the UI thread. */
    static final class Check implements Runnable {
        private final OkClick src;

        Check(OkClick src) {
            this.src = src;
        }

        @Override
        public void run() {
            // Reads the PIN from the EditText again rather than receiving it from onClick; a null
            // input skips the request and counts as invalid.
            final boolean valid = src.input != null
                    && verify(src.activity, src.name, src.input.getText().toString().trim());
            // Toasts, preference writes and the callback all happen on the UI thread through
            // runOnUiThread.
            src.activity.runOnUiThread(new Done(src, valid));
        }
    }

    /** On the UI thread: on success, remember the unlock and re-dispatch the open. */
    static final class Done implements Runnable {
        private final OkClick src;
        private final boolean valid;

        Done(OkClick src, boolean valid) {
            this.src = src;
            this.valid = valid;
        }

        @Override
        public void run() {
            try {
                // A rejected PIN ends with a toast and leaves the stored unlock untouched.
                if (!valid) {
                    Toast.makeText(src.activity, PinText.t(src.activity, PinText.WRONG), Toast.LENGTH_LONG).show();
                    return;
                }
                // The unlock is stored before redispatch so that if the replayed open passes
                // through gate again, isUnlocked now lets it through.
                markUnlocked(src.activity, src.name);
                Toast.makeText(src.activity, PinText.t(src.activity, PinText.DONE), Toast.LENGTH_SHORT).show();
                // For action 1 any is_protected read during the replay sees "0", and Restore
                // writes "1" back on its own thread; every other action is replayed with the flag
                // as it was.
                if (src.action == 1) {
                    // Clear the flag for the re-dispatch, then set it again after a short delay.
                    setProtected(src.model, "0");
                    redispatch(src.activity, src.model, src.action, src.callback);
                    new Thread(new Restore(src), "dorvetia-pin-restore").start();
                } else {
                    redispatch(src.activity, src.model, src.action, src.callback);
                }
            } catch (Throwable t) {
                Log.e(TAG, "done", t);
            }
        }
    }

    /** Background leg of the auto-restore: just wait, then write the flag back. */
    static final class Restore implements Runnable {
        private final OkClick src;

        Restore(OkClick src) {
            this.src = src;
        }

        @Override
        public void run() {
            try {
                // Sleeps 2000 ms off the UI thread; an interrupt only cuts the wait short, after
                // which the flag is still set back to "1".
                Thread.sleep(2000L);
            } catch (Throwable ignored) {
            }
            // Writes through the same reflective setter, so a model without setIs_protected stays
            // as it is.
            setProtected(src.model, "1");
        }
    }

    /** Tiny localisation: language from PREF language_code, else the OS locale, else English. */
    static final class PinText {
        /**
         * Column positions within a TEXT row; every row must list its seven strings in this order.
         */
        static final int TITLE = 0;
        static final int LIST = 1;
        static final int HINT = 2;
        static final int OK = 3;
        static final int CANCEL = 4;
        static final int WRONG = 5;
        static final int DONE = 6;

        /**
         * LANGS[i] names the language of TEXT[i], so the two arrays must always grow together and
         * in the same order.
         */
        private static final String[] LANGS = {"en", "hr", "bs", "sr", "sl", "de", "tr", "fr",
                "ar", "pt", "uk", "el", "da", "hi", "it", "es", "bg"};

        /**
         * One row per entry of LANGS, seven strings each, indexed by TITLE through DONE.
         */
        private static final String[][] TEXT = {
                // en
                {"Playlist PIN", "Playlist", "Enter PIN", "Unlock", "Cancel", "Wrong PIN", "Playlist unlocked"},
                // hr
                {"PIN liste", "Lista", "Unesite PIN", "Otkljucaj", "Odustani", "Pogresan PIN", "Lista je otkljucana"},
                // bs
                {"PIN liste", "Lista", "Unesite PIN", "Otkljucaj", "Odustani", "Pogresan PIN", "Lista je otkljucana"},
                // sr
                {"PIN liste", "Lista", "Unesite PIN", "Otkljucaj", "Odustani", "Pogresan PIN", "Lista je otkljucana"},
                // sl
                {"PIN seznama", "Seznam", "Vnesite PIN", "Odkleni", "Preklici", "Naparen PIN", "Seznam je odklenjen"},
                // de
                {"Playlist-PIN", "Playlist", "PIN eingeben", "Entsperren", "Abbrechen", "Falscher PIN", "Playlist entsperrt"},
                // tr
                {"Liste PIN", "Liste", "PIN girin", "Kilidi ac", "Iptal", "Hatali PIN", "Liste kilidi acildi"},
                // fr
                {"PIN de la playlist", "Playlist", "Entrez le PIN", "Deverrouiller", "Annuler", "PIN incorrect", "Playlist deverrouillee"},
                // ar
                {"\u0631\u0645\u0632 \u0627\u0644\u0642\u0627\u0626\u0645\u0629", "\u0627\u0644\u0642\u0627\u0626\u0645\u0629", "\u0627\u062f\u062e\u0644 \u0627\u0644\u0631\u0645\u0632", "\u0641\u062a\u062d", "\u0627\u0644\u063a\u0627\u0621", "\u0631\u0645\u0632 \u062e\u0627\u0637\u0626", "\u062a\u0645 \u0641\u062a\u062d \u0627\u0644\u0642\u0627\u0626\u0645\u0629"},
                // pt
                {"PIN da lista", "Lista", "Digite o PIN", "Desbloquear", "Cancelar", "PIN incorreto", "Lista desbloqueada"},
                // uk
                {"PIN \u0441\u043f\u0438\u0441\u043a\u0443", "\u0421\u043f\u0438\u0441\u043e\u043a", "\u0412\u0432\u0435\u0434\u0456\u0442\u044c PIN", "\u0420\u043e\u0437\u0431\u043b\u043e\u043a\u0443\u0432\u0430\u0442\u0438", "\u0421\u043a\u0430\u0441\u0443\u0432\u0430\u0442\u0438", "\u041d\u0435\u0432\u0456\u0440\u043d\u0438\u0439 PIN", "\u0421\u043f\u0438\u0441\u043e\u043a \u0440\u043e\u0437\u0431\u043b\u043e\u043a\u043e\u0432\u0430\u043d\u043e"},
                // el
                {"PIN \u03bb\u03b9\u03c3\u03c4\u03b1\u03c2", "\u039b\u03b9\u03c3\u03c4\u03b1", "\u0395\u03b9\u03c3\u03b1\u03b3\u03b5\u03c4\u03b5 PIN", "\u039e\u03b5\u03ba\u03bb\u03b5\u03b9\u03b4\u03c9\u03bc\u03b1", "\u0391\u03ba\u03c5\u03c1\u03bf", "\u039b\u03b1\u03b8\u03bf\u03c2 PIN", "\u0397 \u03bb\u03b9\u03c3\u03c4\u03b1 \u03be\u03b5\u03ba\u03bb\u03b5\u03b9\u03b4\u03c9\u03b8\u03b7\u03ba\u03b5"},
                // da
                {"Playlist-PIN", "Playliste", "Indtast PIN", "Laas op", "Annuller", "Forkert PIN", "Playliste laast op"},
                // hi
                {"\u0938\u0942\u091a\u0940 PIN", "\u0938\u0942\u091a\u0940", "PIN \u0926\u0930\u094d\u091c \u0915\u0930\u0947\u0902", "\u0916\u094b\u0932\u0947\u0902", "\u0930\u0926\u094d\u0926 \u0915\u0930\u0947\u0902", "\u0917\u0932\u0924 PIN", "\u0938\u0942\u091a\u0940 \u0916\u0941\u0932 \u0917\u0908"},
                // it
                {"PIN playlist", "Playlist", "Inserisci PIN", "Sblocca", "Annulla", "PIN errato", "Playlist sbloccata"},
                // es
                {"PIN de lista", "Lista", "Introduzca PIN", "Desbloquear", "Cancelar", "PIN incorrecto", "Lista desbloqueada"},
                // bg
                {"PIN \u043d\u0430 \u0441\u043f\u0438\u0441\u044a\u043a", "\u0421\u043f\u0438\u0441\u044a\u043a", "\u0412\u044a\u0432\u0435\u0434\u0435\u0442\u0435 PIN", "\u041e\u0442\u043a\u043b\u044e\u0447\u0438", "\u041e\u0442\u043a\u0430\u0437", "\u0413\u0440\u0435\u0448\u0435\u043d PIN", "\u0421\u043f\u0438\u0441\u044a\u043a\u044a\u0442 \u0435 \u043e\u0442\u043a\u043b\u044e\u0447\u0435\u043d"},
        };

        private PinText() {
        }

        /** Current language index: PREF language_code -> OS locale -> 0. */
        static int index(Context context) {
            try {
                // The stored code is trimmed, lower-cased and cut to two letters, so "DE-at"
                // becomes "de" and matches index 5; an unknown or empty code falls through to the
                // system locale.
                String code = context.getSharedPreferences("PREF", Context.MODE_PRIVATE)
                        .getString("language_code", "");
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
                // The system language is compared as given, e.g. a device set to Italian gives
                // "it", index 14; no match at either step returns 0, English.
                String sys = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
                for (int i = 0; i < LANGS.length; i++) {
                    if (LANGS[i].equals(sys)) {
                        return i;
                    }
                }
            } catch (Throwable ignored) {
            }
            return 0;
        }

        /** Look up one string, falling back to English. */
        static String t(Context context, int index) {
            try {
                // Picks the row for the current language and the column for the requested string;
                // if that lookup throws, the English row is tried with the same column.
                return TEXT[index(context)][index];
            } catch (Throwable t) {
                return TEXT[0][index];
            }
        }
    }

    /** Rounded rectangle with an optional stroke. */
    private static GradientDrawable round(int fill, int radius, int stroke, int strokeWidth) {
        // Builds a fresh drawable on each call so no two views share one; radius and stroke width
        // are in pixels, and a stroke width of 0 or less draws no border.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(radius);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, stroke);
        }
        return drawable;
    }

    /**
     * The focused state is added first because a StateListDrawable uses the first matching entry
     * and the empty state set matches every state. Focused keys get a 2 dp border in 0xFFF0A63C,
     * or that color as the fill for the accent (confirm) key; unfocused keys share one dark style
     * with a 1 dp border.
     */
    private static StateListDrawable keyBg(Activity activity, boolean accent) {
        StateListDrawable sel = new StateListDrawable();
        // focused key (used for the whole D-pad grid)
        sel.addState(new int[]{android.R.attr.state_focused},
                round(accent ? 0xFFF0A63C : 0xFF241C16, dp(activity, 10),
                        accent ? 0xFF1A1512 : 0xFFF0A63C, dp(activity, 2)));
        // default
        sel.addState(new int[0],
                round(0xFF1A1512, dp(activity, 10), 0xFF3A2E23, dp(activity, 1)));
        return sel;
    }

    /**
     * Character drawn once per entered digit in the PIN display.
     */
    private static final char BULLET = '\u25CF';

    /** Render a PIN as a row of dots, one per digit. */
    static String masked(String pin) {
        // Only the length of pin is used: "4711" becomes four bullets and "" stays empty.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pin.length(); i++) {
            out.append(BULLET);
        }
        return out.toString();
    }

    /**
     * Numpad key listener that edits the real digits kept in the display's tag and redraws the
     * masked text, so the visible text can stay bullets while the tag holds the PIN.
     */
    static final class Key implements View.OnClickListener {
        private final TextView display;
        private final String value;

        Key(TextView display, String value) {
            this.display = display;
            this.value = value;
        }

        @Override
        public void onClick(View v) {
            try {
                String pin = display.getTag() instanceof String ? (String) display.getTag() : "";
                // The back key removes the last digit and does nothing on an empty PIN; any other
                // key appends its value until 8 digits are reached, so "1234" plus "5" gives
                // "12345", while a ninth digit is dropped.
                if ("\u232b".equals(value)) {
                    if (pin.length() > 0) {
                        pin = pin.substring(0, pin.length() - 1);
                    }
                } else if (pin.length() < 8) {
                    pin = pin + value;
                }
                display.setTag(pin);
                display.setText(masked(pin));
            } catch (Throwable ignored) {
            }
        }
    }

    /** Submit: verify the entered pin (display tag) against the server off-thread. */
    static final class Submit implements View.OnClickListener {
        /**
         * Confirm-key listener for the numpad dialog; it carries the open's model, action and
         * callback plus the holder so the result can close the dialog later.
         */
        private final Activity activity;
        private final Object model;
        private final String name;
        private final int action;
        private final Object callback;
        private final TextView display;
        private final DialogHolder holder;

        Submit(Activity activity, Object model, String name, int action, Object callback,
               TextView display, DialogHolder holder) {
            this.activity = activity;
            this.model = model;
            this.name = name;
            this.action = action;
            this.callback = callback;
            this.display = display;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Reads the digits from the display's tag, never from its masked text; an empty PIN
            // shows the hint toast and sends nothing.
            String pin = display.getTag() instanceof String ? ((String) display.getTag()).trim() : "";
            if (pin.length() == 0) {
                Toast.makeText(activity, PinText.t(activity, PinText.HINT), Toast.LENGTH_SHORT).show();
                return;
            }
            // The network check runs on a new thread, and the dialog stays open while it runs.
            new Thread(new VerifyTask(activity, model, name, action, callback, pin, holder), "dorvetia-pin").start();
        }
    }

    /** Holds the dialog so the off-thread result can dismiss it. */
    static final class DialogHolder {
        /**
         * Set by askPin once the dialog is created and cleared by Dismisser when it closes. The
         * key listeners are built before the dialog exists, which is why they share this holder
         * rather than the dialog itself.
         */
        AlertDialog dialog;
    }

    /** Background verify, then report back on the UI thread. */
    static final class VerifyTask implements Runnable {
        private final Activity activity;
        private final Object model;
        private final String name;
        private final int action;
        private final Object callback;
        private final String pin;
        private final DialogHolder holder;

        VerifyTask(Activity activity, Object model, String name, int action, Object callback,
                   String pin, DialogHolder holder) {
            this.activity = activity;
            this.model = model;
            this.name = name;
            this.action = action;
            this.callback = callback;
            this.pin = pin;
            this.holder = holder;
        }

        @Override
        public void run() {
            // Blocking call on the worker thread; only the resulting boolean is passed back to the
            // UI thread.
            boolean ok = verify(activity, name, pin);
            activity.runOnUiThread(new Verified(activity, model, name, action, callback, ok, holder));
        }
    }

    /** On the UI thread: dismiss, remember the unlock and re-dispatch the open on success, or show an error. */
    static final class Verified implements Runnable {
        private final Activity activity;
        private final Object model;
        private final String name;
        private final int action;
        private final Object callback;
        private final boolean ok;
        private final DialogHolder holder;

        Verified(Activity activity, Object model, String name, int action, Object callback, boolean ok, DialogHolder holder) {
            this.activity = activity;
            this.model = model;
            this.name = name;
            this.action = action;
            this.callback = callback;
            this.ok = ok;
            this.holder = holder;
        }

        @Override
        public void run() {
            try {
                // On a wrong PIN the dialog stays open with its entered digits, so the user can
                // correct them and confirm again.
                if (!ok) {
                    Toast.makeText(activity, PinText.t(activity, PinText.WRONG), Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog is closed before the unlock is stored and the open replayed; if it
                // was already dismissed, the holder is null and this step is skipped.
                if (holder.dialog != null) {
                    holder.dialog.dismiss();
                }
                markUnlocked(activity, name);
                Toast.makeText(activity, PinText.t(activity, PinText.DONE), Toast.LENGTH_SHORT).show();
                // Unlike Done, this path never changes is_protected; if the replayed open reaches
                // gate again, it gets through on the stored unlock.
                redispatch(activity, model, action, callback);
            } catch (Throwable t) {
                Log.e(TAG, "verified", t);
            }
        }
    }

    /**
     * Builds the dialog that gate shows: title, playlist name, a masked PIN display, a
     * three-column numpad and a cancel link in one rounded box, with no soft keyboard involved. A
     * finishing activity gets no dialog.
     */
    private static void askPin(final Activity activity, final Object model, final String name, final int action,
                               final Object callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            LinearLayout box = new LinearLayout(activity);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(dp(activity, 26), dp(activity, 20), dp(activity, 26), dp(activity, 16));
            // The box draws its own rounded background because the window's default background is
            // replaced with a transparent one after show.
            box.setBackground(round(0xF21A1512, dp(activity, 18), 0xFF3A2E23, dp(activity, 1)));

            TextView title = new TextView(activity);
            title.setText(PinText.t(activity, PinText.TITLE));
            title.setTextColor(Color.WHITE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setGravity(Gravity.CENTER);
            box.addView(title);

            TextView info = new TextView(activity);
            info.setText(PinText.t(activity, PinText.LIST) + ": " + name);
            info.setTextColor(0xFFA2937F);
            info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            info.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ilp.topMargin = dp(activity, 4);
            box.addView(info, ilp);

            // PIN display (filled by the on-screen numpad below; never an IME).
            final TextView display = new TextView(activity);
            display.setText("");
            display.setHint(PinText.t(activity, PinText.HINT));
            display.setHintTextColor(0xFF7A6D5C);
            display.setTextColor(Color.WHITE);
            display.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            display.setGravity(Gravity.CENTER);
            // The tag starts as "" so that Key and Submit find a String there from the first
            // press.
            display.setTag(""); // the entered digits, separate from the masked text
            display.setBackground(round(0xFF0F0D0B, dp(activity, 12), 0xFF3A2E23, dp(activity, 1)));
            display.setPadding(dp(activity, 14), dp(activity, 12), dp(activity, 14), dp(activity, 12));
            LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dlp.topMargin = dp(activity, 14);
            box.addView(display, dlp);

            // 3x4 styled numpad: 1-9, back, 0, OK.  Digits append to the pin.
            GridLayout grid = new GridLayout(activity);
            grid.setColumnCount(3);
            LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            glp.topMargin = dp(activity, 14);
            glp.gravity = Gravity.CENTER_HORIZONTAL;
            box.addView(grid, glp);

            // One holder is shared by Submit, Cancel and Dismisser; it is filled once the dialog
            // is created.
            final DialogHolder holder = new DialogHolder();
            // Laid out row by row in the three-column grid: 1 2 3, 4 5 6, 7 8 9, then back, 0 and
            // confirm. The confirm entry gets the accent style and the Submit listener, every
            // other entry a Key listener.
            final String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "\u232B", "0", "\u2713"};
            View firstKey = null;
            for (int k = 0; k < keys.length; k++) {
                final String key = keys[k];
                TextView b = new TextView(activity);
                b.setText(key);
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                b.setTextColor("\u2713".equals(key) ? 0xFF1A1512 : Color.WHITE);
                b.setTypeface(Typeface.DEFAULT_BOLD);
                b.setGravity(Gravity.CENTER);
                // Focusable, clickable text views let a D-pad move between keys and press them,
                // and keyBg shows which key has focus.
                b.setFocusable(true);
                b.setClickable(true);
                b.setBackground(keyBg(activity, "\u2713".equals(key)));
                GridLayout.LayoutParams kp = new GridLayout.LayoutParams();
                kp.width = dp(activity, 72);
                kp.height = dp(activity, 52);
                kp.setMargins(dp(activity, 4), dp(activity, 4), dp(activity, 4), dp(activity, 4));
                b.setLayoutParams(kp);
                if ("\u2713".equals(key)) {
                    b.setOnClickListener(new Submit(activity, model, name, action, callback, display, holder));
                } else {
                    b.setOnClickListener(new Key(display, key));
                }
                grid.addView(b);
                // Remembers the first key built, "1", so it can take focus after the dialog is
                // shown.
                if (firstKey == null) {
                    firstKey = b;
                }
            }

            TextView cancel = new TextView(activity);
            cancel.setText(PinText.t(activity, PinText.CANCEL));
            cancel.setTextColor(0xFFA2937F);
            cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            cancel.setGravity(Gravity.CENTER);
            cancel.setFocusable(true);
            cancel.setClickable(true);
            cancel.setPadding(dp(activity, 12), dp(activity, 10), dp(activity, 12), dp(activity, 4));
            cancel.setOnClickListener(new Cancel(holder));
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            clp.topMargin = dp(activity, 12);
            clp.gravity = Gravity.CENTER_HORIZONTAL;
            box.addView(cancel, clp);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(box);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            // The holder gets the dialog before show, so a click made while the dialog is up finds
            // it set; the dismiss listener clears it again however the dialog closes, whether by
            // Cancel, back or a correct PIN.
            holder.dialog = dialog;
            dialog.setOnDismissListener(new Dismisser(holder));
            dialog.show();
            // Window settings are applied after show(): the transparent background lets the box's
            // rounded corners show, and the width is fixed at 330 dp with the dialog centered.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(dp(activity, 330), ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
            }
            // Focusing "1" gives D-pad users a starting point inside the numpad.
            if (firstKey != null) {
                firstKey.requestFocus();
            }
        } catch (Throwable t) {
            Log.e(TAG, "askPin", t);
        }
    }

    /** Cancel button: dismiss the dialog. */
    static final class Cancel implements View.OnClickListener {
        private final DialogHolder holder;

        Cancel(DialogHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Closing goes through dismiss, which also fires Dismisser and clears the holder.
            if (holder.dialog != null) {
                holder.dialog.dismiss();
            }
        }
    }

    /** Drops the dialog reference when it closes. */
    static final class Dismisser implements DialogInterface.OnDismissListener {
        private final DialogHolder holder;

        Dismisser(DialogHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // With the reference cleared, a late success from VerifyTask skips the dismiss but
            // still stores the unlock and replays the open.
            holder.dialog = null;
        }
    }
}
