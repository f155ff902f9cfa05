/*
 * Blocks every route to adding a playlist on two activity screens while
 * LicenceGuard.addPlaylistAllowed returns false, and shows one notice dialog in its place. attach
 * starts a poll on the screen's decor view that runs four hook steps each tick: the adapter
 * listener proxy, the add row, the btn_add button and removal of a visible o2.i fragment. Each
 * step records what it wrapped in weak-keyed maps, so later ticks only touch views or adapters
 * created since. The wrappers ask LicenceGuard again on every click and pass the click to the
 * original listener when adding is allowed. show builds the notice in code, using NoticeText for
 * the wording and mac() for the stored address, and the static sDialog keeps it to one dialog at a
 * time.
 */
package com.dorvetia.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvetia.common.L10n;
import com.dorvetia.player.PlayerHook;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Blocks adding a playlist when the licence does not allow it.
 *
 * Everything is found by class name or resource name at runtime:
 *   - hookAdapter():    wraps the listener of the playlist adapter so a click
 *                       on its last row shows the notice instead;
 *   - blockAddRow():    wraps the click listener of the "Add" row, found by
 *                       its localised text or by its position;
 *   - blockAddButton(): wraps the click listener of btn_add;
 *   - closeAddScreen(): removes a visible o2.i fragment and shows the notice.
 */
public final class AddPlaylistGate {

    /**
     * Colours of the notice card built in show(). TEXT is used for the title and the address pill,
     * MUTED for the body, ACCENT for the OK button's fill, and BG for both the card fill and the
     * OK button's text.
     */
    private static final int ACCENT = 0xFFF0A63C;
    private static final int BG = 0xFF1A1512;
    private static final int MUTED = 0xFFA2937F;
    /**
     * Shared-preferences file that mac() reads the "mac_address" string from.
     */
    private static final String PREFS = "PREF";
    private static final String TAG = "AddListGate";
    private static final int TEXT = 0xFFFFF3E4;
    /**
     * Main-looper handler; HandlerImpl posts show() through it, so the dialog is built after the
     * intercepted call has returned, on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** adapters already wrapped (weak keys) */
    private static final Map<Object, Object> WRAPPED = new WeakHashMap<Object, Object>();
    /** views already hooked (weak keys, so screen context isn't pinned) */
    private static final Map<View, Boolean> HOOKED = new WeakHashMap<View, Boolean>();
    /** original click listeners of hooked views (weak keys) */
    private static final Map<View, View.OnClickListener> ORIG =
            new WeakHashMap<View, View.OnClickListener>();

    /**
     * The notice now on screen. While it is non-null show() returns at once; the dismiss listener
     * clears it, and so does a failure inside show().
     */
    private static Dialog sDialog;

    /**
     * Holds only static members and is never instantiated.
     */
    private AddPlaylistGate() {}

    /**
     * Any activity whose class name does not end in ChangePlaylistActivity or SettingActivity
     * returns here, and nothing is scheduled for it.
     */
    public static void attach(final Activity activity) {
        if (activity == null) return;
        final String cls = activity.getClass().getName();
        if (!cls.endsWith("ChangePlaylistActivity") && !cls.endsWith("SettingActivity")) return;
        Log.i(TAG, "attach " + cls);

        // The rows may appear later, so keep re-checking while the screen is open.
        final View decor = activity.getWindow().getDecorView();
        // Single-element array so the anonymous Runnable can change the counter. The first run
        // comes after 400 ms and later ones every 600 ms. Once the counter has passed 1000, or the
        // activity is finishing, run() returns without reposting and the loop ends; that is 1001
        // working runs, roughly ten minutes.
        final int[] ticks = {0};
        decor.postDelayed(new Runnable() {
            @Override public void run() {
                if (activity.isFinishing() || ticks[0]++ > 1000) return;
                try {
                    // Each step returns early when its target is missing or already handled, so
                    // repeating all four each tick affects only newly created views. A throw stops
                    // the remaining steps for this tick only, because the catch still falls
                    // through to the repost below.
                    hookAdapter(activity, decor);
                    blockAddRow(activity, decor);
                    blockAddButton(activity);
                    closeAddScreen(activity);
                } catch (Throwable t) {
                    Log.e(TAG, "attach", t);
                }
                // Reposting the same Runnable is what keeps the poll going.
                decor.postDelayed(this, 600);
            }
        }, 400);
    }

    /**
     * Replaces the listener field "f" of the l2.e0 adapter with a proxy that
     * shows the notice instead of handling a click on the last row.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void hookAdapter(Activity activity, View root) {
        // Only ChangePlaylist screens get the adapter proxy. The licence is not checked here but
        // in HandlerImpl on every call, so a change in the licence takes effect without
        // rewrapping.
        if (activity.getClass().getSimpleName().indexOf("ChangePlaylist") < 0) return;
        Object adapter = findAdapter(root);
        // findAdapter returns the adapter of the first RecyclerView found depth-first; the hook
        // goes ahead only if that adapter's class is exactly l2.e0.
        if (adapter == null || !adapter.getClass().getName().equals("l2.e0")) return;
        if (WRAPPED.containsKey(adapter)) return;
        try {
            Field fListener = adapter.getClass().getDeclaredField("f");
            fListener.setAccessible(true);
            Object original = fListener.get(adapter);
            // A proxy already stored in the field is not wrapped again, which prevents a proxy of
            // a proxy.
            if (original == null || Proxy.isProxyClass(original.getClass())) return;
            InvocationHandler h = new HandlerImpl(activity, adapter, original);
            // The proxy implements the interfaces declared directly by the listener's own class
            // (getInterfaces does not include a superclass's) and uses that class's loader.
            // fListener.set only succeeds when the field's declared type is among those
            // interfaces.
            Object proxy = Proxy.newProxyInstance(
                    original.getClass().getClassLoader(),
                    original.getClass().getInterfaces(), h);
            fListener.set(adapter, proxy);
            // Records the adapter so later ticks skip it; the weak key lets it be collected
            // together with its screen.
            WRAPPED.put(adapter, proxy);
            Log.i(TAG, "adapter hook ok");
        } catch (Throwable t) {
            Log.e(TAG, "adapter hook", t);
        }
    }

    /**
     * Walks the superclass chain so that subclasses also count, comparing class names so the
     * recyclerview library is not needed at compile time.
     */
    static boolean isRecycler(View v) {
        Class c = v.getClass();
        while (c != null) {
            if (c.getName().equals("androidx.recyclerview.widget.RecyclerView")) return true;
            c = c.getSuperclass();
        }
        return false;
    }

    /**
     * Depth-first search that returns the first RecyclerView, the given view included, or null
     * when none exists.
     */
    static View findRecycler(View v) {
        if (isRecycler(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = findRecycler(g.getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    static void blockAddRow(Activity activity, View root) {
        // Rows are hooked only while adding is blocked. A row hooked earlier keeps its BlockClick,
        // which checks the licence again on each click.
        if (LicenceGuard.addPlaylistAllowed(activity)) return;
        View recycler = findRecycler(root);
        if (!(recycler instanceof ViewGroup)) return;
        ViewGroup rv = (ViewGroup) recycler;
        String sn = activity.getClass().getSimpleName();
        // On Setting screens the row at position 2 is treated as the add row, 3 on phones, where
        // the speed tile comes first. Elsewhere the last visible child is. A row at that position
        // is hooked even when its label matches no word.
        int fallback = sn.indexOf("Setting") >= 0 ? (PlayerHook.isTvDevice(activity) ? 2 : 3) : rv.getChildCount() - 1;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            // Rows hooked on an earlier tick are skipped, so their listeners are not replaced
            // again.
            if (HOOKED.containsKey(child)) continue;
            String label = textOf(child);
            boolean isAdd = (i == fallback) || (label != null && isAddLabel(label));
            if (!isAdd) continue;
            View.OnClickListener orig = null;
            try {
                // getOnClickListener is looked up reflectively. If the lookup or the call throws,
                // orig stays null, and BlockClick then has nothing to forward to when adding is
                // allowed.
                orig = (View.OnClickListener) child.getClass()
                        .getMethod("getOnClickListener").invoke(child);
            } catch (Throwable ignored) {}
            // A listener whose class name contains BlockClick is left as it is, so a wrapper is
            // never wrapped a second time.
            if (orig != null && orig.getClass().getName().indexOf("BlockClick") >= 0) continue;
            // ORIG keeps the original listener keyed by view; BlockClick also holds its own
            // reference to it.
            if (orig != null) ORIG.put(child, orig);
            child.setOnClickListener(new BlockClick(activity, orig));
            HOOKED.put(child, Boolean.TRUE);
            Log.i(TAG, "add row hooked: " + label);
        }
    }

    /** Localised words for "add" */
    static boolean isAddLabel(String s) {
        // Lower-cases with Locale.US and then checks each fixed stem as a substring. "Add
        // playlist" becomes "add playlist", contains "add" and returns true. Any label containing
        // a stem anywhere also counts.
        String l = s.toLowerCase(Locale.US);
        String[] k = {"hinzuf", "dodaj", "add", "\u0434\u043e\u0434\u0430", "\u0434\u043e\u0431\u0430\u0432",
                "ajout", "añad", "anad", "ekle", "aggiungi", "adicion", "\u0625\u0636\u0627\u0641\u0629",
                "\u03c0\u03c1\u03bf\u03c3\u03b8\u03b7\u03ba", "tilføj", "\u091c\u094b\u0921\u093c"};
        for (String w : k) if (l.indexOf(w) >= 0) return true;
        return false;
    }

    static String textOf(View v) {
        // A TextView's own text is returned even when it is empty; inside a group, empty results
        // are skipped.
        if (v instanceof TextView) {
            CharSequence cs = ((TextView) v).getText();
            return cs == null ? null : cs.toString();
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Depth-first, first non-empty wins. A row holding an icon and then a TextView reading
            // "Add" returns "Add"; a row with no text anywhere returns null.
            for (int i = 0; i < g.getChildCount(); i++) {
                String s = textOf(g.getChildAt(i));
                if (s != null && s.length() > 0) return s;
            }
        }
        return null;
    }

    /** Blocks the view with the resource id btn_add */
    static void blockAddButton(Activity activity) {
        if (LicenceGuard.addPlaylistAllowed(activity)) return;
        // The id is looked up by name in the app's own package; 0 means the package defines no
        // btn_add.
        int id = activity.getResources().getIdentifier("btn_add", "id", activity.getPackageName());
        if (id == 0) return;
        View b = activity.findViewById(id);
        // Here HOOKED alone prevents wrapping twice; unlike the rows, there is no check on the
        // listener's class name.
        if (b == null || HOOKED.containsKey(b)) return;
        View.OnClickListener orig = null;
        try {
            orig = (View.OnClickListener) b.getClass().getMethod("getOnClickListener").invoke(b);
        } catch (Throwable ignored) {}
        if (orig != null) ORIG.put(b, orig);
        b.setOnClickListener(new BlockClick(activity, orig));
        HOOKED.put(b, Boolean.TRUE);
        Log.i(TAG, "add button hooked");
    }

    static Object findAdapter(View v) {
        // Matches only a view whose class is exactly RecyclerView and returns its getAdapter()
        // result. A null result makes the caller's loop move on to later siblings; the
        // RecyclerView's own children are not searched.
        if (v.getClass().getName().equals("androidx.recyclerview.widget.RecyclerView")) {
            try {
                return v.getClass().getMethod("getAdapter").invoke(v);
            } catch (Throwable t) {
                return null;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                Object a = findAdapter(g.getChildAt(i));
                if (a != null) return a;
            }
        }
        return null;
    }

    /** Removes a visible o2.i fragment and shows the notice instead. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void closeAddScreen(Activity activity) {
        if (LicenceGuard.addPlaylistAllowed(activity)) return;
        try {
            // Works entirely through reflection on the support fragment manager. An activity
            // without getSupportFragmentManager, or any other failure, throws, and the empty catch
            // below ends the step without a trace.
            Object fm = activity.getClass().getMethod("getSupportFragmentManager").invoke(activity);
            List<Object> fragments = (List<Object>) fm.getClass()
                    .getMethod("getFragments").invoke(fm);
            for (int i = 0; i < fragments.size(); i++) {
                Object f = fragments.get(i);
                // Only fragments whose class is exactly o2.i are considered, and of those only
                // ones that report isVisible() true.
                if (f == null || !f.getClass().getName().equals("o2.i")) continue;
                Method isVisible = f.getClass().getMethod("isVisible");
                if (!Boolean.TRUE.equals(isVisible.invoke(f))) continue;
                Object ft = fm.getClass().getMethod("beginTransaction").invoke(fm);
                // The first public one-argument method named remove on the transaction is called
                // with the fragment; the loop stops after it.
                for (Method m : ft.getClass().getMethods()) {
                    if (m.getName().equals("remove") && m.getParameterTypes().length == 1) {
                        m.setAccessible(true);
                        m.invoke(ft, f);
                        break;
                    }
                }
                // commitAllowingStateLoss does not throw if the activity has already saved its
                // state, which a plain commit would.
                // The transaction's class is not public: its methods are reached through
                // setAccessible.
                Method commit = ft.getClass().getMethod("commitAllowingStateLoss");
                commit.setAccessible(true);
                commit.invoke(ft);
                Log.i(TAG, "add screen closed");
                // The notice follows the removal. Returning here handles one fragment per tick,
                // and later ticks remove any others.
                show(activity);
                return;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Wraps a view's click listener. The licence is read at click time: when allowed the click
     * goes to the original listener, or is dropped if there is none; otherwise the notice is
     * shown.
     */
    static final class BlockClick implements View.OnClickListener {
        private final Activity activity;
        private final View.OnClickListener original;

        BlockClick(Activity activity, View.OnClickListener original) {
            this.activity = activity;
            this.original = original;
        }

        @Override
        public void onClick(View v) {
            if (LicenceGuard.addPlaylistAllowed(activity)) {
                if (original != null) original.onClick(v);
                return;
            }
            AddPlaylistGate.show(activity);
        }
    }

    static void show(Activity a) {
        // A null or finishing activity gets no dialog. A dialog already on screen also blocks a
        // new one, so repeated clicks and ticks produce a single notice.
        if (a == null || a.isFinishing()) return;
        if (sDialog != null) return;

        // The layout is a vertical card: title, body, the address pill and an OK button, all sized
        // through dp().
        final Dialog dialog = new Dialog(a);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout card = new LinearLayout(a);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding in dp, converted per device. At density 2.0, 26 dp becomes 52 px and 18 dp
        // becomes 36 px.
        card.setPadding(dp(a, 26), dp(a, 22), dp(a, 26), dp(a, 18));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(BG);
        bg.setCornerRadius(dp(a, 22));
        bg.setStroke(1, 0xFF3A2E23);
        card.setBackgroundDrawable(bg);

        TextView title = new TextView(a);
        title.setText(NoticeText.t(a, NoticeText.TITLE));
        title.setTextColor(TEXT);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        card.addView(title);

        TextView body = new TextView(a);
        body.setText(NoticeText.t(a, NoticeText.BODY));
        body.setTextColor(MUTED);
        body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        body.setGravity(Gravity.CENTER);
        body.setLineSpacing(dp(a, 3), 1f);
        LinearLayout.LayoutParams lpBody = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpBody.topMargin = dp(a, 10);
        card.addView(body, lpBody);

        TextView mac = new TextView(a);
        // The address comes from mac(), which shows "-" when nothing usable is stored.
        mac.setText(mac(a));
        mac.setTextColor(TEXT);
        mac.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mac.setTypeface(Typeface.DEFAULT_BOLD);
        mac.setGravity(Gravity.CENTER);
        GradientDrawable mb = new GradientDrawable();
        mb.setColor(0xFF241C16);
        mb.setCornerRadius(dp(a, 16));
        mb.setStroke(1, 0xFF3A2E23);
        mac.setBackgroundDrawable(mb);
        mac.setPadding(dp(a, 16), dp(a, 8), dp(a, 16), dp(a, 8));
        LinearLayout.LayoutParams lpMac = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpMac.topMargin = dp(a, 12);
        card.addView(mac, lpMac);

        TextView ok = new TextView(a);
        ok.setText(NoticeText.t(a, NoticeText.OK));
        ok.setTextColor(BG);
        ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        ok.setTypeface(Typeface.DEFAULT_BOLD);
        ok.setGravity(Gravity.CENTER);
        GradientDrawable ob = new GradientDrawable();
        ob.setColor(ACCENT);
        ob.setCornerRadius(dp(a, 22));
        ok.setBackgroundDrawable(ob);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Dismissing fires the dismiss listener set below, which clears sDialog.
                try { dialog.dismiss(); } catch (Throwable ignored) {}
            }
        });
        LinearLayout.LayoutParams lpOk = new LinearLayout.LayoutParams(
                dp(a, 150), dp(a, 44));
        lpOk.topMargin = dp(a, 18);
        card.addView(ok, lpOk);

        dialog.setContentView(card);
        Window w = dialog.getWindow();
        if (w != null) {
            // A transparent window background lets only the rounded card show, and the flag dims
            // the screen behind it by 60%.
            w.setBackgroundDrawable(new ColorDrawable(0x00000000));
            w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            w.setDimAmount(0.6f);
            w.setLayout(dp(a, 480), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // Clearing sDialog here is what allows the next show() call to build a new dialog.
            @Override public void onDismiss(DialogInterface di) { sDialog = null; }
        });
        // sDialog is set before show(), so a call made while the dialog is opening is refused. If
        // show() throws, it is cleared again so later attempts can still display the notice.
        sDialog = dialog;
        try {
            dialog.show();
            // The 480 dp width is applied again after show(), now that the window has been added.
            if (w != null) w.setLayout(dp(a, 480), ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Throwable t) {
            sDialog = null;
            Log.e(TAG, "dialog", t);
        }
    }

    static String mac(Context c) {
        try {
            // Returns the stored value when it has at least 11 characters; a 17-character value
            // comes back as stored. A shorter or missing value, or a failed read, gives "-".
            String m = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString("mac_address", "");
            if (m != null && m.length() >= 11) return m;
        } catch (Throwable ignored) {}
        return "-";
    }

    static int dp(Context c, float v) {
        float d;
        try { d = c.getResources().getDisplayMetrics().density; }
        catch (Throwable t) { return (int) v; }
        // Rounds to the nearest pixel. 22 dp at density 2.75 is 60.5, plus 0.5 is 61.0, giving 61
        // px. If the resources cannot be read, the value is returned truncated, as raw pixels.
        return (int) (v * d + 0.5f);
    }

    /** Shows the notice instead of forwarding a click on the adapter's last row. */
    static final class HandlerImpl implements InvocationHandler {
        private final Activity activity;
        private final Object adapter;
        /**
         * The listener that was in the adapter's field; every call that is not blocked is invoked
         * on it with the same arguments.
         */
        private final Object original;

        HandlerImpl(Activity activity, Object adapter, Object original) {
            this.activity = activity;
            this.adapter = adapter;
            this.original = original;
        }

        @Override
        public Object invoke(Object p, Method m, Object[] a)
                throws Throwable {
            try {
                // Only a call named "invoke" with three arguments and an Integer second argument is
                // checked. Its position is compared with getItemCount() - 1, so only the adapter's
                // last row is stopped. Any failure while checking drops through and forwards the
                // call unchanged.
                if ("invoke".equals(m.getName()) && a != null && a.length == 3
                        && a[1] instanceof Integer) {
                    int count = (Integer) adapter.getClass()
                            .getMethod("getItemCount").invoke(adapter);
                    // Example: an adapter with 5 items blocks position 4 and passes positions 0 to
                    // 3 through. A blocked call returns null to its caller, and the notice appears
                    // on a later main-loop pass.
                    if (((Integer) a[1]) == count - 1
                            && !LicenceGuard.addPlaylistAllowed(activity)) {
                        MAIN.post(new Runnable() {
                            @Override public void run() { show(activity); }
                        });
                        return null;
                    }
                }
            } catch (Throwable ignored) {}
            // Calls that are not blocked, and any call whose check failed, reach the original
            // listener unchanged.
            return m.invoke(original, a);
        }
    }

    /**
     * Notice wording by language. Row i of TEXT belongs to LANGS[i], and each row holds the title,
     * body and button text at the TITLE, BODY and OK slots. Adding a language means adding an
     * entry to both arrays at the same index.
     */
    static final class NoticeText {
        private NoticeText() {}

        static final int TITLE = 0;
        static final int BODY = 1;
        static final int OK = 2;

        private static final String[] LANGS = {
                "en", "hr", "bs", "sr", "sl", "de", "tr", "fr", "ar",
                "pt", "uk", "el", "da", "hi", "it", "es", "bg"
        };
        /**
         * Rows follow the order of LANGS. The body text ends with a colon because the address pill
         * is shown directly below it.
         */
        private static final String[][] TEXT = {
                {"Adding playlists is disabled",
                "Adding playlists is disabled for this device.\n\nEnable it on panel.example under Devices, only for this MAC address:",
                "OK"},
                {"Dodavanje liste je onemogućeno",
                "Dodavanje playlista je onemogućeno za ovaj uređaj.\n\nOdobrite ga na panel.example pod Uređaji, samo za ovu MAC adresu:",
                "U REDU"},
                {"Dodavanje liste je onemogućeno",
                "Dodavanje playlista je onemogućeno za ovaj uređaj.\n\nOdobrite ga na panel.example pod Uređaji, samo za ovu MAC adresu:",
                "U REDU"},
                {"Dodavanje liste je onemogućeno",
                "Dodavanje listi je onemogućeno za ovaj uređaj.\n\nOdobrite ga na panel.example pod Uređaji, samo za ovu MAC adresu:",
                "U REDU"},
                {"Dodajanje seznama je onemogočeno",
                "Dodajanje seznamov je za to napravo onemogočeno.\n\nOdobrite ga na panel.example pod Naprave, samo za ta MAC naslov:",
                "V REDU"},
                {"Playlist hinzufügen gesperrt",
                "Das Hinzufügen von Playlists ist für dieses Gerät deaktiviert.\n\nAktivieren Sie es im Panel auf panel.example unter Geräte, nur für diese MAC-Adresse:",
                "OK"},
                {"Liste ekleme kapalı",
                "Bu cihaz için liste ekleme kapalı.\n\npanel.example üzerinde Cihazlar bölümünde yalnızca bu MAC adresi için açın:",
                "TAMAM"},
                {"Ajout de playlist désactivé",
                "L'ajout de playlists est désactivé pour cet appareil.\n\nActivez-le sur panel.example dans Appareils, uniquement pour cette adresse MAC :",
                "OK"},
                {"\u0625\u0636\u0627\u0641\u0629 \u0627\u0644\u0642\u0648\u0627\u0626\u0645 \u0645\u0639\u0637\u0644\u0629",
                "\u0625\u0636\u0627\u0641\u0629 \u0627\u0644\u0642\u0648\u0627\u0626\u0645 \u0645\u0639\u0637\u0644\u0629 \u0644\u0647\u0630\u0627 \u0627\u0644\u062c\u0647\u0627\u0632.\n\n\u0641\u0639\u0651\u0644\u0647\u0627 \u0639\u0644\u0649 panel.example \u0636\u0645\u0646 \u0627\u0644\u0623\u062c\u0647\u0632\u0629\u060c \u0644\u0647\u0630\u0627 \u0627\u0644\u0639\u0646\u0648\u0627\u0646 MAC \u0641\u0642\u0637:",
                "\u062d\u0633\u0646\u0627\u064b"},
                {"Adicionar lista desativado",
                "Adicionar listas está desativado para este dispositivo.\n\nAtive em panel.example em Dispositivos, apenas para este endereço MAC:",
                "OK"},
                {"\u0414\u043e\u0434\u0430\u0432\u0430\u043d\u043d\u044f \u0441\u043f\u0438\u0441\u043a\u0443 \u0432\u0438\u043c\u043a\u043d\u0435\u043d\u043e",
                "\u0414\u043e\u0434\u0430\u0432\u0430\u043d\u043d\u044f \u0441\u043f\u0438\u0441\u043a\u0456\u0432 \u0432\u0438\u043c\u043a\u043d\u0435\u043d\u043e \u0434\u043b\u044f \u0446\u044c\u043e\u0433\u043e \u043f\u0440\u0438\u0441\u0442\u0440\u043e\u044e.\n\n\u0423\u0432\u0456\u043c\u043a\u043d\u0456\u0442\u044c \u043d\u0430 panel.example \u0443 \u0440\u043e\u0437\u0434\u0456\u043b\u0456 \u041f\u0440\u0438\u0441\u0442\u0440\u043e\u0457, \u043b\u0438\u0448\u0435 \u0434\u043b\u044f \u0446\u0456\u0454\u0457 MAC-\u0430\u0434\u0440\u0435\u0441\u0438:",
                "OK"},
                {"\u0397 \u03c0\u03c1\u03bf\u03c3\u03b8\u03ae\u03ba\u03b7 \u03bb\u03af\u03c3\u03c4\u03b1\u03c2 \u03b5\u03af\u03bd\u03b1\u03b9 \u03b1\u03c0\u03b5\u03bd\u03b5\u03c1\u03b3\u03bf\u03c0\u03bf\u03b9\u03b7\u03bc\u03ad\u03bd\u03b7",
                "\u0397 \u03c0\u03c1\u03bf\u03c3\u03b8\u03ae\u03ba\u03b7 \u03bb\u03b9\u03c3\u03c4\u03ce\u03bd \u03b5\u03af\u03bd\u03b1\u03b9 \u03b1\u03c0\u03b5\u03bd\u03b5\u03c1\u03b3\u03bf\u03c0\u03bf\u03b9\u03b7\u03bc\u03ad\u03bd\u03b7 \u03b3\u03b9\u03b1 \u03b1\u03c5\u03c4\u03ae \u03c4\u03b7 \u03c3\u03c5\u03c3\u03ba\u03b5\u03c5\u03ae.\n\n\u0395\u03bd\u03b5\u03c1\u03b3\u03bf\u03c0\u03bf\u03b9\u03ae\u03c3\u03c4\u03b5 \u03c4\u03b7\u03bd \u03c3\u03c4\u03bf panel.example \u03c3\u03c4\u03b7\u03bd \u03b5\u03bd\u03cc\u03c4\u03b7\u03c4\u03b1 \u03a3\u03c5\u03c3\u03ba\u03b5\u03c5\u03ad\u03c2, \u03bc\u03cc\u03bd\u03bf \u03b3\u03b9\u03b1 \u03b1\u03c5\u03c4\u03ae \u03c4\u03b7 \u03b4\u03b9\u03b5\u03cd\u03b8\u03c5\u03bd\u03c3\u03b7 MAC:",
                "OK"},
                {"Tilføjelse af playlister er slået fra",
                "Tilføjelse af playlister er slået fra for denne enhed.\n\nSlå det til på panel.example under Enheder, kun for denne MAC-adresse:",
                "OK"},
                {"\u092a\u094d\u0932\u0947\u0932\u093f\u0938\u094d\u091f \u091c\u094b\u0921\u093c\u0928\u093e \u092c\u0902\u0926 \u0939\u0948",
                "\u0907\u0938 \u0921\u093f\u0935\u093e\u0907\u0938 \u0915\u0947 \u0932\u093f\u090f \u092a\u094d\u0932\u0947\u0932\u093f\u0938\u094d\u091f \u091c\u094b\u0921\u093c\u0928\u093e \u092c\u0902\u0926 \u0939\u0948\u0964\n\npanel.example \u092a\u0930 Devices \u092e\u0947\u0902 \u0915\u0947\u0935\u0932 \u0907\u0938 MAC \u092a\u0924\u0947 \u0915\u0947 \u0932\u093f\u090f \u0907\u0938\u0947 \u091a\u093e\u0932\u0942 \u0915\u0930\u0947\u0902:",
                "\u0920\u0940\u0915 \u0939\u0948"},
                {"Aggiunta playlist disattivata",
                "L'aggiunta di playlist è disattivata per questo dispositivo.\n\nAttivala su panel.example in Dispositivi, solo per questo indirizzo MAC:",
                "OK"},
                {"Añadir lista desactivado",
                "Añadir listas está desactivado para este dispositivo.\n\nActívalo en panel.example en Dispositivos, solo para esta dirección MAC:",
                "OK"},
                {"\u0414\u043e\u0431\u0430\u0432\u044f\u043d\u0435\u0442\u043e \u043d\u0430 \u043f\u043b\u0435\u0439\u043b\u0438\u0441\u0442 \u0435 \u0438\u0437\u043a\u043b\u044e\u0447\u0435\u043d\u043e",
                "\u0414\u043e\u0431\u0430\u0432\u044f\u043d\u0435\u0442\u043e \u043d\u0430 \u043f\u043b\u0435\u0439\u043b\u0438\u0441\u0442\u0438 \u0435 \u0438\u0437\u043a\u043b\u044e\u0447\u0435\u043d\u043e \u0437\u0430 \u0442\u043e\u0432\u0430 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e.\n\n\u0412\u043a\u043b\u044e\u0447\u0435\u0442\u0435 \u0433\u043e \u0432 panel.example \u043f\u043e\u0434 \u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430, \u0441\u0430\u043c\u043e \u0437\u0430 \u0442\u043e\u0437\u0438 MAC \u0430\u0434\u0440\u0435\u0441:",
                "OK"}
        };

        /**
         * Compares the code from L10n.lang with LANGS exactly. "de" matches index 5 and returns
         * the German row. A code not listed, or a failing lookup, falls back to row 0.
         */
        static String t(Context c, int slot) {
            try {
                String lang = L10n.lang(c);
                for (int i = 0; i < LANGS.length; i++) {
                    if (LANGS[i].equals(lang)) return TEXT[i][slot];
                }
            } catch (Throwable ignored) {}
            return TEXT[0][slot];
        }
    }
}
