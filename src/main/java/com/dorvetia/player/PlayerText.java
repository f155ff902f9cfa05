/*
 * Picks translated labels for the player chooser and playback screens from a fixed table. lang
 * resolves a two-letter code from the shared "PREF" preferences, then from the system locale, then
 * falls back to English. t uses that code's position in LANGS to pick a TEXT row and one of the
 * index constants to pick a column. Preferences are read on every call and nothing is cached, so a
 * changed "language_code" takes effect on the next lookup.
 */
package com.dorvetia.player;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Prijevodi tekstova za izbor i prikaz playera.
 */
final class PlayerText {

    /** Indeksi tekstova u svakom retku TEXT tablice. */
    static final int PLAYER = 0;
    static final int STANDARD = 1;
    static final int MEDIA3 = 2;
    static final int HINT = 3;
    static final int BUFFERING = 4;
    static final int ERROR = 5;
    static final int RETRY = 6;
    static final int CLOSE = 7;
    static final int LIVE = 8;
    /**
     * APPLIED is the last column: every TEXT row holds exactly ten strings, so a new constant
     * needs a matching string added to all 17 rows, in LANGS order.
     */
    static final int APPLIED = 9;

    /** Podrzani jezici (ISO-639-1). */
    private static final String[] LANGS = {
            "en", "hr", "bs", "sr", "sl", "de", "tr", "fr",
            "ar", "pt", "uk", "el", "da", "hi", "it", "es", "bg",
    };

    /** Prijevodi - indeks kao u LANGS (isti redoslijed). */
    private static final String[][] TEXT = {
            /* en */{"Player", "Standard", "AndroidX Media3", "Used for the next playback", "Buffering...", "Playback error", "Retry", "Close", "LIVE", "Saved"},
            /* hr */{"Player", "Standardni", "AndroidX Media3", "Primjenjuje se na sljedece pokretanje", "Ucitavanje...", "Greska reprodukcije", "Pokusaj ponovno", "Zatvori", "UZIVO", "Spremljeno"},
            /* bs */{"Player", "Standardni", "AndroidX Media3", "Primjenjuje se na sljedece pokretanje", "Ucitavanje...", "Greska reprodukcije", "Pokusaj ponovno", "Zatvori", "UZIVO", "Spremljeno"},
            /* sr */{"Player", "Standardni", "AndroidX Media3", "Primenjuje se na sledece pokretanje", "Ucitavanje...", "Greska reprodukcije", "Pokusaj ponovo", "Zatvori", "UZIVO", "Sacuvano"},
            /* sl */{"Predvajalnik", "Privzeto", "AndroidX Media3", "Uporabi se pri naslednjem predvajanju", "Nalaganje...", "Napaka predvajanja", "Poskusi znova", "Zapri", "V ZIVO", "Shranjeno"},
            /* de */{"Player", "Standard", "AndroidX Media3", "Gilt fur die nachste Wiedergabe", "Laden...", "Wiedergabefehler", "Erneut versuchen", "Schließen", "LIVE", "Gespeichert"},
            /* tr */{"Oynatici", "Standart", "AndroidX Media3", "Sonraki oynatmada gecerli", "Yukleniyor...", "Oynatma hatasi", "Yeniden dene", "Kapat", "CANLI", "Kaydedildi"},
            /* fr */{"Lecteur", "Standard", "AndroidX Media3", "Applique a la prochaine lecture", "Chargement...", "Erreur de lecture", "Reessayer", "Fermer", "DIRECT", "Enregistre"},
            /* ar */{"المشغل", "الافتراضي", "AndroidX Media3", "يستخدم في التشغيل التالي", "جار التحميل...", "خطأ في التشغيل", "إعادة المحاولة", "إغلاق", "مباشر", "تم الحفظ"},
            /* pt */{"Player", "Padrao", "AndroidX Media3", "Aplica-se na proxima reproducao", "Carregando...", "Erro de reproducao", "Tentar novamente", "Fechar", "AO VIVO", "Salvo"},
            /* uk */{"Плеєр", "Стандартний", "AndroidX Media3", "Застосовується до наступного відтворення", "Завантаження...", "Помилка відтворення", "Спробувати ще раз", "Закрити", "У ПРЯМОМУ ЕФІРІ", "Збережено"},
            /* el */{"Αναπαραγωγέας", "Προεπιλογή", "AndroidX Media3", "Ισχύει για την επόμενη αναπαραγωγή", "Φόρτωση...", "Σφάλμα αναπαραγωγής", "Δοκιμή ξανά", "Κλείσιμο", "ΖΩΝΤΑΝΑ", "Αποθηκεύτηκε"},
            /* da */{"Afspiller", "Standard", "AndroidX Media3", "Bruges ved naeste afspilning", "Indlaeser...", "Afspilningsfejl", "Proev igen", "Luk", "LIVE", "Gemt"},
            /* hi */{"प्लेयर", "मानक", "AndroidX Media3", "अगली प्लेबैक पर लागू", "लोड हो रहा है...", "प्लेबैक त्रुटि", "पुनः प्रयास", "बंद करें", "लाइव", "सहेजा गया"},
            /* it */{"Lettore", "Standard", "AndroidX Media3", "Si applica alla prossima riproduzione", "Caricamento...", "Errore di riproduzione", "Riprova", "Chiudi", "IN DIRETTA", "Salvato"},
            /* es */{"Reproductor", "Estandar", "AndroidX Media3", "Se aplica a la proxima reproduccion", "Cargando...", "Error de reproduccion", "Reintentar", "Cerrar", "EN VIVO", "Guardado"},
            /* bg */{"Плейър", "Стандартен", "AndroidX Media3", "Прилага се при следващото възпроизвеждане", "Зареждане...", "Грешка при възпроизвеждане", "Опитай отново", "Затвори", "НА ЖИВО", "Запазено"},
    };

    /**
     * Only static members exist, so the private constructor keeps the class from being
     * instantiated.
     */
    private PlayerText() {
    }

    /** Jezik iz prefs ("language_code"), inace jezik sustava, inace "en". */
    static String lang(Context ctx) {
        // Any failure while reading or normalizing the stored code is swallowed, so the
        // system-locale fallback below still runs.
        try {
            SharedPreferences sp = ctx.getSharedPreferences("PREF", Context.MODE_PRIVATE);
            String code = sp.getString("language_code", "");
            if (code != null) {
                // Normalizing before matching lets stored values such as " HR " or "De" match the
                // lowercase LANGS entries.
                code = code.trim().toLowerCase(Locale.US);
                // Keeping only the first two characters reduces region-qualified codes to the
                // language, e.g. "pt-br" becomes "pt" and "sr_latn" becomes "sr"; a shorter or
                // unlisted code matches nothing and drops to the system language.
                if (code.length() > 2) {
                    code = code.substring(0, 2);
                }
                for (int i = 0; i < LANGS.length; i++) {
                    // Returning the LANGS element rather than code guarantees the caller always
                    // gets one of the listed codes.
                    if (LANGS[i].equals(code)) {
                        return LANGS[i];
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // zamjena: jezik sustava
        try {
            // No truncation is done here because getLanguage already gives the bare language, e.g.
            // "de" for a German locale; a language missing from LANGS, such as "ja", falls through
            // to English.
            String sys = Locale.getDefault().getLanguage()
                    .toLowerCase(Locale.US);
            for (int i = 0; i < LANGS.length; i++) {
                if (LANGS[i].equals(sys)) {
                    return LANGS[i];
                }
            }
        } catch (Throwable ignored) {
        }
        return "en";
    }

    /** Tekst za zadani indeks na trenutnom jeziku (engleski ako jezik nije nadjen). */
    static String t(Context ctx, int idx) {
        // Because lang returns only entries of LANGS, this scan always finds a row, and li
        // starting at 0 makes English the default.
        String lang = lang(ctx);
        int li = 0;
        for (int i = 0; i < LANGS.length; i++) {
            if (LANGS[i].equals(lang)) {
                li = i;
                break;
            }
        }
        // idx is expected to be one of the constants above, 0 through 9; e.g. lang "fr" (position
        // 7) with RETRY (6) yields "Reessayer".
        try {
            return TEXT[li][idx];
        } catch (Throwable t) {
            return TEXT[0][idx];
        }
    }
}
