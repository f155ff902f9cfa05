package com.dorvetia.licence;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvetia.account.QrUrl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;

/**
 * Auto-QR za "Scan QR Code" ekran.
 *
 * Nakon attach-a trazi u view stablu QR ImageView (image_qr) i device key
 * TextView (txt_device_key), sastavi QR URL preko QrUrl, skine sliku u
 * pozadinskom threadu i prikaze je u ImageView-u.
 */
public final class LicenceScreen {

    /**
     * Log tag shared by every message from this screen, including the background loader.
     */
    private static final String TAG = "DorveTiaLicence";
    /**
     * Runner and Show post through this handler so every view read and write runs on the main
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Marks ImageViews with a download in flight, so repeated Runner ticks start only one Loader
     * per view. Weak keys let a detached view be collected without clearing its entry.
     */
    private static final WeakHashMap<View, Boolean> LOADING = new WeakHashMap<>();

    private LicenceScreen() {}

    /**
     * Samo zapisuje u log da je instalacija prosla.
     */
    public static void install(Application app) {
        Log.i(TAG, "install ok");
    }

    /**
     * Poziva se kad se root view attach-a; nakon kratkog delaya pocinje
     * trazenje QR polja.
     */
    public static void attach(View root) {
        if (root == null) {
            return;
        }
        try {
            Log.i(TAG, "attach " + root.getClass().getName());
            // The 300 ms delay gives the layout time to inflate before the first search. Runner
            // then keeps retrying on its own.
            MAIN.postDelayed(new Runner(root), 300L);
        } catch (Throwable t) {
            Log.e(TAG, "attach", t);
        }
    }

    /**
     * Resource entry name view-a, "-" ako nema id.
     */
    private static String entry(View v, Resources res) {
        // getResourceEntryName throws for ids that are not in the resources. The "?"-prefixed
        // fallback can never equal a searched name, so such views are simply skipped.
        try {
            int id = v.getId();
            return id == View.NO_ID ? "-" : res.getResourceEntryName(id);
        } catch (Throwable t) {
            return "?" + Integer.toHexString(v.getId());
        }
    }

    /**
     * Rekurzivno (do dubine 60) trazi view ciji resource entry name == name.
     */
    private static View find(View view, String name, Resources res, int depth) {
        // The depth cap bounds the recursion on very deep or cyclic-looking trees. The search is
        // depth-first and returns the first match in tree order.
        if (view == null || depth > 60) {
            return null;
        }
        if (name.equals(entry(view, res))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            int n;
            try {
                n = g.getChildCount();
            } catch (Throwable t) {
                return null;
            }
            for (int i = 0; i < n; i++) {
                View r = find(g.getChildAt(i), name, res, depth + 1);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Trimani tekst TextView-a, "" ako ga nema.
     */
    private static String text(TextView tv) {
        try {
            CharSequence cs = tv == null ? null : tv.getText();
            return cs == null ? "" : cs.toString().trim();
        } catch (Throwable t) {
            return "";
        }
    }

    /** @return true kad je QR vec prikazan i Runner moze stati */
    private static boolean applyTo(View root) {
        // Returns false for "keep polling", both when fields are missing and right after a
        // download starts. The next tick then sees the drawable and returns true.
        if (root == null) {
            return false;
        }
        try {
            Resources res = root.getResources();
            View qr = find(root, "image_qr", res, 0);
            View keyV = find(root, "txt_device_key", res, 0);
            View macV = find(root, "txt_mac_address", res, 0);
            if (!(qr instanceof ImageView) || !(keyV instanceof TextView)) {
                // polja jos nisu na ekranu
                Log.i(TAG, "nema QR polja (qr=" + (qr != null) + ' '
                        + "key=" + (keyV != null) + ")");
                return false;
            }
            String key = text((TextView) keyV);
            String mac = (macV instanceof TextView) ? text((TextView) macV) : "";
            Log.i(TAG, "polja nadjena key='" + key + "' mac='" + mac + "'");
            // The key field can be inflated before its text is set. An empty key would build a
            // useless QR URL, so wait.
            if (key.isEmpty()) {
                // kljuc jos nije upisan, pokusaj ponovno kasnije
                return false;
            }
            ImageView iv = (ImageView) qr;
            // preskoci ako je QR vec prikazan
            if (iv.getDrawable() != null && iv.getVisibility() == View.VISIBLE) {
                return true;
            }
            // velicina QR-a: 96dp na manjim ekranima, 150dp od sw600dp
            float density = res.getDisplayMetrics().density;
            boolean tv = res.getConfiguration().smallestScreenWidthDp >= 600;
            // Rounded to the nearest pixel. At density 2.0 on a phone this gives 96 * 2 + 0.5 =
            // 192.5, so 192 px; at density 1.5 on sw600dp it gives 225.5, so 225 px.
            int sizePx = (int) (((tv ? 150 : 96) * density) + 0.5f);
            android.view.ViewGroup.LayoutParams lp = iv.getLayoutParams();
            // Without layout params the size is left to the layout.
            if (lp != null) {
                lp.width = sizePx;
                lp.height = sizePx;
                iv.setLayoutParams(lp);
            }
            // bijela podloga bez paddinga da se QR moze skenirati
            iv.setBackgroundColor(0xFFFFFFFF);
            iv.setPadding(0, 0, 0, 0);
            View st = find(root, "str_scan_code", res, 0);
            TextView scan = (st instanceof TextView) ? (TextView) st : null;
            // vec ucitavamo - ne pokreci drugi download za isti view
            if (Boolean.TRUE.equals(LOADING.get(iv))) {
                return false;
            }
            LOADING.put(iv, Boolean.TRUE);
            // mac may be "" when txt_mac_address is absent or empty.
            String qrUrl = QrUrl.build(mac, key);
            Log.i(TAG, "QR s panela: " + qrUrl);

            // download izvan main threada
            new Thread(new Loader(iv, scan, qrUrl), "dorvetia-qr").start();
            return false;
        } catch (Throwable t) {
            Log.e(TAG, "applyTo", t);
            return false;
        }
    }

    /** Ponavlja applyTo svakih 500ms, najvise 61 put, dok QR ne bude prikazan. */
    static final class Runner implements Runnable {
        private int tries;
        private final View root;

        Runner(View root) {
            this.root = root;
        }

        @Override
        public void run() {
            try {
                if (tries++ > 60) {
                    return;
                }
                if (applyTo(root)) {
                    return;
                }
                MAIN.postDelayed(this, 500L);
            } catch (Throwable t) {
                Log.e(TAG, "runner", t);
            }
        }
    }

    /** Skida QR sliku preko HTTP-a i predaje je Show-u na main threadu. */
    static final class Loader implements Runnable {
        private final ImageView view;
        private final TextView caption;
        private final String url;

        Loader(ImageView view, TextView caption, String url) {
            this.view = view;
            this.caption = caption;
            this.url = url;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream in = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Each timeout is 8 s, so a stalled server costs at most about 16 s before the
                // flag is cleared.
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                conn.setInstanceFollowRedirects(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Cache-Control", "no-cache");
                in = conn.getInputStream();
                Bitmap b = BitmapFactory.decodeStream(in);
                if (b == null) {
                    // Clearing the flag on every failure path lets a later Runner tick retry the
                    // download while tries remain.
                    LOADING.remove(view);
                    Log.e(TAG, "QR nije slika");
                    return;
                }
                // The bitmap is handed to the main thread because ImageView may only be touched
                // there.
                MAIN.post(new Show(view, caption, b));
            } catch (Throwable t) {
                LOADING.remove(view);
                Log.e(TAG, "QR download", t);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /** Postavlja sliku u ImageView, skriva natpis i brise LOADING oznaku. */
    static final class Show implements Runnable {
        private final ImageView view;
        private final TextView caption;
        private final Bitmap bitmap;

        Show(ImageView view, TextView caption, Bitmap bitmap) {
            this.view = view;
            this.caption = caption;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            try {
                view.setImageBitmap(bitmap);
                view.setVisibility(View.VISIBLE);
                if (caption != null) {
                    caption.setVisibility(View.GONE);
                }
                // The flag is cleared only after the drawable is set, so no second download can
                // start in between.
                LOADING.remove(view);
                Log.i(TAG, "QR prikazan s panela");
            } catch (Throwable t) {
                Log.e(TAG, "QR prikaz", t);
            }
        }
    }
}
