/*
 * Supplies localized labels for the account screen by resolving a language code and indexing fixed
 * string tables. lang takes the stored "language_code" preference (trimmed, lowercased and cut to
 * two letters), then the device locale's language, then "en". t and locked look up that code's
 * position in LANGS and read TEXT or LOCKED at the same row. Each lookup calls lang again, so a
 * newly stored language code is used on the next call.
 */
package com.dorvetia.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

final class Tr {
    private Tr() {}

    /**
     * These are column indexes into every TEXT row, and callers pass one as the key; their order
     * must match each row's column order.
     */
    static final int TITLE = 0;
    static final int USER = 1;
    static final int MAC = 2;
    static final int KEY = 3;
    static final int APP_VALID = 4;
    static final int PLAYLISTS = 5;
    static final int VALID_UNTIL = 6;
    static final int CONNECTIONS = 7;
    static final int LOADING = 8;
    static final int OFFLINE = 9;
    static final int NO_PLAYLISTS = 10;
    static final int UNKNOWN = 11;

    /**
     * The order of this array sets the row order of TEXT and LOCKED. Adding a language needs an
     * entry at the same position in all three arrays.
     */
    private static final String[] LANGS = new String[]{
            "en","hr","bs","sr","sl","de","tr","fr","ar","pt","uk","el","da","hi","it","es","bg"
    };

    /**
     * There are seventeen rows of twelve columns each, and row i holds the text for LANGS[i].
     */
    private static final String[][] TEXT = new String[][]{
            {"My account","User","MAC address","Device key","App valid until","Playlists","Valid until","Connections","Loading...","No connection","No playlists","Unknown"},
            {"Moj racun","Korisnik","MAC adresa","Kljuc uredjaja","Aplikacija vrijedi do","Liste","Vrijedi do","Konekcije","Ucitavanje...","Nema veze s panelom","Nema listi","Nepoznato"},
            {"Moj racun","Korisnik","MAC adresa","Kljuc uredjaja","Aplikacija vrijedi do","Liste","Vrijedi do","Konekcije","Ucitavanje...","Nema veze s panelom","Nema listi","Nepoznato"},
            {"Moj nalog","Korisnik","MAC adresa","Kljuc uredjaja","Aplikacija vazi do","Liste","Vazi do","Konekcije","Ucitavanje...","Nema veze sa panelom","Nema listi","Nepoznato"},
            {"Moj racun","Uporabnik","MAC naslov","Kljuc naprave","Aplikacija velja do","Seznami","Velja do","Povezave","Nalaganje...","Ni povezave","Ni seznamov","Neznano"},
            {"Mein Konto","Benutzer","MAC-Adresse","Gerateschlussel","App gultig bis","Playlists","Gultig bis","Verbindungen","Laden...","Keine Verbindung","Keine Playlists","Unbekannt"},
            {"Hesabim","Kullanici","MAC adresi","Cihaz anahtari","Uygulama bitis","Listeler","Gecerlilik","Baglantilar","Yukleniyor...","Baglanti yok","Liste yok","Bilinmiyor"},
            {"Mon compte","Utilisateur","Adresse MAC","Cle appareil","App valide jusqu'au","Playlists","Valide jusqu'au","Connexions","Chargement...","Pas de connexion","Aucune playlist","Inconnu"},
            {"حسابي","المستخدم","عنوان MAC","مفتاح الجهاز","التطبيق صالح حتى","القوائم","صالح حتى","الاتصالات","جار التحميل...","لا اتصال","لا قوائم","غير معروف"},
            {"Minha conta","Usuario","Endereco MAC","Chave do dispositivo","App valido ate","Listas","Valido ate","Conexoes","Carregando...","Sem conexao","Sem listas","Desconhecido"},
            {"Мій акаунт","Користувач","MAC-адреса","Ключ пристрою","Додаток діє до","Списки","Діє до","З'єднання","Завантаження...","Немає з'єднання","Немає списків","Невідомо"},
            {"Ο λογαριασμός μου","Χρήστης","Διεύθυνση MAC","Κλειδί συσκευής","Η εφαρμογή ισχύει έως","Λίστες","Ισχύει έως","Συνδέσεις","Φόρτωση...","Χωρίς σύνδεση","Χωρίς λίστες","Άγνωστο"},
            {"Min konto","Bruger","MAC-adresse","Enhedsnoegle","App gyldig til","Lister","Gyldig til","Forbindelser","Indlaeser...","Ingen forbindelse","Ingen lister","Ukendt"},
            {"मेरा खाता","उपयोगकर्ता","MAC पता","डिवाइस कुंजी","ऐप वैध है","सूचियाँ","वैध है","कनेक्शन","लोड हो रहा है...","कोई कनेक्शन नहीं","कोई सूची नहीं","अज्ञात"},
            {"Il mio account","Utente","Indirizzo MAC","Chiave dispositivo","App valida fino al","Liste","Valida fino al","Connessioni","Caricamento...","Nessuna connessione","Nessuna lista","Sconosciuto"},
            {"Mi cuenta","Usuario","Direccion MAC","Clave del dispositivo","App valida hasta","Listas","Valida hasta","Conexiones","Cargando...","Sin conexion","Sin listas","Desconocido"},
            {"Моят акаунт","Потребител","MAC адрес","Ключ на устройството","Приложението е валидно до","Списъци","Валидно до","Връзки","Зареждане...","Няма връзка","Няма списъци","Неизвестно"}
    };

    /**
     * This table has one entry per language in LANGS order and is read only by locked, so it has
     * no key constant.
     */
    private static final String[] LOCKED = new String[]{
            "Locked with PIN","Zakljucano PIN-om","Zakljucano PIN-om","Zakljucano PIN-om","Zaklenjeno s PIN",
            "Mit PIN gesperrt","PIN ile kilitli","Verrouille par PIN","مقفل برمز","Bloqueado com PIN",
            "Заблоковано PIN","Κλειδωμενο με PIN","Laast med PIN","PIN से लॉक","Bloccato con PIN",
            "Bloqueado con PIN","Заключено с PIN"
    };

    static String lang(Context c) {
        try {
            SharedPreferences p = c.getSharedPreferences("PREF", Context.MODE_PRIVATE);
            String l = p.getString("language_code", "");
            if (l != null) {
                l = l.trim().toLowerCase(Locale.US);
                // Cutting to two letters lets a stored regional code match; for example, " pt-BR"
                // becomes "pt-br" and then "pt".
                if (l.length() > 2) l = l.substring(0, 2);
                // A stored code that is not in LANGS does not return here and falls through to the
                // device locale.
                for (String x : LANGS) if (x.equals(l)) return l;
            }
        } catch (Throwable ignored) {}
        try {
            String l = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
            for (String x : LANGS) if (x.equals(l)) return l;
        } catch (Throwable ignored) {}
        // This is the result when neither source names a supported language, or when both lookups
        // throw.
        return "en";
    }

    static String t(Context c, int key) {
        String l = lang(c);
        // idx stays 0, which is English, if the code is not found. lang only returns codes from
        // LANGS or "en", so the loop finds a match.
        int idx = 0;
        for (int i = 0; i < LANGS.length; i++) if (LANGS[i].equals(l)) { idx = i; break; }
        // For example, code "de" gives idx 5, so t(c, PLAYLISTS) returns TEXT[5][5], which is
        // "Playlists".
        try { return TEXT[idx][key]; }
        catch (Throwable ignored) { return TEXT[0][key]; }
    }

    static String locked(Context c) {
        String l = lang(c);
        for (int i = 0; i < LANGS.length; i++) if (LANGS[i].equals(l)) {
            // The lookup uses the same position as in LANGS; for example, "fr" is at index 7 and
            // gives "Verrouille par PIN".
            try { return LOCKED[i]; } catch (Throwable ignored) { return LOCKED[0]; }
        }
        // This line is reached only when the resolved code has no entry in LANGS.
        return LOCKED[0];
    }
}
