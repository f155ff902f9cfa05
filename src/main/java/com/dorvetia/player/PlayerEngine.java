package com.dorvetia.player;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Izbor player enginea: "std" (standardni player) ili "media3" (AndroidX Media3).
 * Izbor se cuva u SharedPreferences "PREF" pod kljucem "player_engine".
 */
public final class PlayerEngine {

    public static final String STD = "std";
    public static final String MEDIA3 = "media3";

    private static final String PREFS = "PREF";
    /**
     * Kljuc pod kojim se cuva odabrani engine.
     */
    private static final String KEY = "player_engine";
    /**
     * Oznaka da je pocetni engine vec jednom postavljen.
     */
    private static final String KEY_DEFAULT_DONE = "dorvetia_engine_default";

    /**
     * Indeks Media3 stavke u dijalogu za izbor playera.
     */
    public static final int MEDIA3_INDEX = 3;

    /**
     * Makes install do its work only on the first call in this process.
     */
    private static boolean sInstalled;

    private PlayerEngine() {
    }

    /**
     * Jednom postavlja pocetni engine i instalira PlayerHook.
     */
    public static void install(Application app) {
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        applyDefaultEngine(app);
        try {
            PlayerHook.install(app);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Vraca "external_player" na 0 ako je izvan raspona i pri prvom pokretanju
     * postavlja media3 kao engine.
     */
    private static void applyDefaultEngine(Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // indeksi 3 i vise nisu aplikacijski playeri - vrati na 0
            if (sp.getInt("external_player", 0) >= MEDIA3_INDEX) {
                sp.edit().putInt("external_player", 0).apply();
            }
            // samo prvi put: media3 kao pocetni engine
            if (!sp.getBoolean(KEY_DEFAULT_DONE, false)) {
                sp.edit()
                        .putInt("external_player", 0)
                        .putBoolean(KEY_DEFAULT_DONE, true)
                        .apply();
                set(ctx, MEDIA3);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Trenutno odabrani engine, "std" ako nije postavljen ili kod greske.
     */
    public static String get(Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // Any stored value other than "media3", including unknown strings, reads as std.
            return MEDIA3.equals(sp.getString(KEY, STD)) ? MEDIA3 : STD;
        } catch (Throwable t) {
            return STD;
        }
    }

    /** Spremljeni indeks aplikacijskog playera ("external_player"), 0 ako ga nema. */
    public static int appIndex(Context ctx) {
        try {
            return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("external_player", 0);
        } catch (Throwable t) {
            return 0;
        }
    }

    public static boolean isMedia3(Context ctx) {
        return MEDIA3.equals(get(ctx));
    }

    public static void set(Context ctx, String value) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // Normalizes the value, so only "std" or "media3" is ever stored.
            sp.edit().putString(KEY, MEDIA3.equals(value) ? MEDIA3 : STD).apply();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Indeks 3 odabire media3, sve ostalo std; "external_player" dobiva
     * ograniceni indeks.
     */
    public static void onExternalPlayerPicked(Context ctx, int index) {
        set(ctx, index == MEDIA3_INDEX ? MEDIA3 : STD);
        try {
            // Picking Media3 (index 3) stores 0 here, because the clamp maps 3 to 0.
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit().putInt("external_player", clampAppPlayer(index)).apply();
        } catch (Throwable ignored) {
        }
    }

    /** Indeks izvan 0..2 postaje 0. */
    public static int clampAppPlayer(int index) {
        // Examples: -1 becomes 0, 2 stays 2, 3 becomes 0.
        return index >= 0 && index < MEDIA3_INDEX ? index : 0;
    }

    /**
     * Indeks koji dijalog oznacava: 3 za media3, inace spremljeni indeks.
     */
    public static int dialogCheckedIndex(Context ctx, int storedIndex) {
        // The Media3 engine takes precedence over the stored app-player index.
        return isMedia3(ctx) ? MEDIA3_INDEX : clampAppPlayer(storedIndex);
    }

    /**
     * Prebacuje izmedu std i media3 i vraca novi engine.
     */
    public static String toggle(Context ctx) {
        String next = isMedia3(ctx) ? STD : MEDIA3;
        set(ctx, next);
        return next;
    }
}
