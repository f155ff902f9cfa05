/*
 * Supplies localized UI text for a fixed set of languages from in-memory string tables. Each call
 * picks the language from a saved preference or, failing that, the device locale. lang resolves
 * and normalizes the code, and table, guideTable and updateTable map that code to an array. get
 * turns an integer id into a string by routing it to one of three id ranges: base text 0-19, guide
 * text 20-24 and update text from 25. format applies a literal %s substitution on top of get, and
 * geoLang checks the same code against a whitelist for geocoding. Nothing is cached, so every call
 * re-reads preferences and configuration, and the class holds no mutable state.
 */
package com.dorvetia.common;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Static-only holder; the private constructor below keeps it from being instantiated.
 */
public final class L10n {

    /**
     * Base ids are direct indexes into each per-language base array, so each constant's value must
     * equal the position of its string in EN and in every other base table. A new base id would
     * also have to raise BASE_COUNT, because guide ids start at BASE_COUNT and id 20 already
     * belongs to GUIDE_TITLE.
     */
    public static final int CITY_TITLE = 0;
    public static final int CITY_SUB = 1;
    public static final int CITY_HINT = 2;
    /**
     * Ids 3 and 4 are the dialog button labels and sit at the same positions in every base table.
     */
    public static final int CANCEL = 3;
    public static final int SAVE = 4;
    /**
     * EN's prefix ends in a space, so a city name can be appended directly after it.
     */
    public static final int CITY_PREFIX = 5;
    /**
     * CITY_NOT_FOUND and CITY_SET carry a %s slot and are meant to go through format rather than
     * get.
     */
    public static final int CITY_NOT_FOUND = 6;
    public static final int CITY_SET = 7;
    public static final int CITY_EMPTY = 8;
    /**
     * Ids 9 through 19 are weather-condition labels, ordered as in the comment above EN.
     */
    public static final int W_CLEAR = 9;
    public static final int W_PARTLY = 10;
    public static final int W_CLOUDY = 11;
    public static final int W_FOG = 12;
    public static final int W_DRIZZLE = 13;
    public static final int W_RAIN = 14;
    public static final int W_SNOW = 15;
    public static final int W_SHOWERS = 16;
    public static final int W_SNOW_SHOWERS = 17;
    public static final int W_STORM = 18;
    /**
     * W_UNKNOWN's text carries a %s slot, so format can show the raw value when no label fits.
     */
    public static final int W_UNKNOWN = 19;

    /**
     * Number of base ids (0-19), equal to the length of each base array. Guide and update ids are
     * offset from it, so if it fell out of step with the table length the id ranges would overlap
     * in get.
     */
    private static final int BASE_COUNT = 20;
    /**
     * Preference key for a user-chosen language code; lang only reads it and this class never
     * writes it.
     */
    private static final String KEY_LANG = "language_code";
    /**
     * Name of the SharedPreferences file, opened in private mode by lang.
     */
    private static final String PREFS = "PREF";

    // [cityTitle, citySub, cityHint, cancel, save, cityPrefix, cityNotFound, citySet, cityEmpty,
    //  clear, partly, cloudy, fog, drizzle, rain, snow, showers, snowShowers, storm, unknown]
    private static final String[] EN = {
            "City for weather forecast",
            "Enter any city or place, e.g. Vienna, Munich, London",
            "City", "CANCEL", "SAVE", "City: ",
            "City not found: %s", "City set: %s", "Enter a city name",
            "Clear", "Partly clear", "Cloudy", "Fog", "Drizzle", "Rain", "Snow", "Showers",
            "Snow showers", "Thunderstorm", "Code %s"
    };

    /**
     * Returned by table for code hr. get indexes it with base ids 0-19 and no length check, so it
     * must keep twenty entries in EN's order.
     */
    private static final String[] HR = {
            "Grad za vremensku prognozu",
            "Upi\u0161ite grad ili mjesto, npr. Be\u010d, M\u00fcnchen, London",
            "Grad", "OTKA\u017dI", "SPREMI", "Grad: ",
            "Grad nije prona\u0111en: %s", "Grad postavljen: %s", "Upi\u0161ite naziv grada",
            "Vedro", "Djelomi\u010dno vedro", "Obla\u010dno", "Magla", "Rosulja", "Ki\u0161a", "Snijeg", "Pljuskovi",
            "Snje\u017eni pljuskovi", "Nevrijeme", "Kod %s"
    };

    /**
     * Picked for code bs. It is a separate array from HR, so editing one leaves the other
     * unchanged even where entries match.
     */
    private static final String[] BS = {
            "Grad za vremensku prognozu",
            "Upi\u0161ite grad ili mjesto, npr. Be\u010d, M\u00fcnchen, London",
            "Grad", "OTKA\u017dI", "SA\u010cUVAJ", "Grad: ",
            "Grad nije prona\u0111en: %s", "Grad postavljen: %s", "Upi\u0161ite naziv grada",
            "Vedro", "Djelimi\u010dno vedro", "Obla\u010dno", "Magla", "Rosulja", "Ki\u0161a", "Snijeg", "Pljuskovi",
            "Snje\u017eni pljuskovi", "Nevrijeme", "Kod %s"
    };

    /**
     * Picked for code sr, including system tags such as sr-RS, which normalize cuts to sr before
     * the lookup.
     */
    private static final String[] SR = {
            "Grad za vremensku prognozu",
            "Unesite grad ili mesto, npr. Be\u010d, Minhen, London",
            "Grad", "OTKA\u017dI", "SA\u010cUVAJ", "Grad: ",
            "Grad nije prona\u0111en: %s", "Grad postavljen: %s", "Unesite naziv grada",
            "Vedro", "Delimi\u010dno vedro", "Obla\u010dno", "Magla", "Slaba ki\u0161a", "Ki\u0161a", "Sneg", "Pljuskovi",
            "Sne\u017eni pljuskovi", "Nevreme", "Kod %s"
    };

    /**
     * Picked for code sl. Its %s entries sit at positions 6, 7 and 19, as in EN, which format
     * relies on.
     */
    private static final String[] SL = {
            "Kraj za vremensko napoved",
            "Vnesite kraj ali mesto, npr. Dunaj, M\u00fcnchen, London",
            "Kraj", "PREKLI\u010cI", "SHRANI", "Kraj: ",
            "Kraja ni mogo\u010de najti: %s", "Kraj nastavljen: %s", "Vnesite ime kraja",
            "Jasno", "Delno jasno", "Obla\u010dno", "Megla", "Rosenje", "De\u017e", "Sneg", "Plohe",
            "Sne\u017ene plohe", "Nevihta", "Koda %s"
    };

    /**
     * Picked for code de. A locale such as de_AT reaches it because normalize splits on an
     * underscore when no dash is present.
     */
    private static final String[] DE = {
            "Stadt f\u00fcr die Wettervorhersage",
            "Stadt oder Ort eingeben, z. B. Wien, M\u00fcnchen, London",
            "Stadt", "ABBRECHEN", "SPEICHERN", "Stadt: ",
            "Stadt nicht gefunden: %s", "Stadt gesetzt: %s", "Stadtnamen eingeben",
            "Klar", "Teilweise klar", "Bew\u00f6lkt", "Nebel", "Nieselregen", "Regen", "Schnee", "Schauer",
            "Schneeschauer", "Gewitter", "Code %s"
    };

    /**
     * Picked for code tr. normalize lowercases the lookup key with Locale.US, so a Turkish device
     * locale cannot alter the key before it reaches table.
     */
    private static final String[] TR = {
            "Hava tahmini i\u00e7in \u015fehir",
            "\u015eehir veya yer girin, \u00f6rn. Viyana, M\u00fcnih, Londra",
            "\u015eehir", "\u0130PTAL", "KAYDET", "\u015eehir: ",
            "\u015eehir bulunamad\u0131: %s", "\u015eehir ayarland\u0131: %s", "\u015eehir ad\u0131 girin",
            "A\u00e7\u0131k", "Par\u00e7al\u0131 a\u00e7\u0131k", "Bulutlu", "Sis", "\u00c7isenti", "Ya\u011fmur", "Kar",
            "Sa\u011fanak", "Kar sa\u011fana\u011f\u0131", "F\u0131rt\u0131na", "Kod %s"
    };

    /**
     * Picked for code fr. Like EN, its prefix entry ends in a space so a name can follow it
     * directly.
     */
    private static final String[] FR = {
            "Ville pour les pr\u00e9visions m\u00e9t\u00e9o",
            "Saisissez une ville ou un lieu, ex. Vienne, Munich, Londres",
            "Ville", "ANNULER", "ENREGISTRER", "Ville : ",
            "Ville introuvable : %s", "Ville d\u00e9finie : %s", "Saisissez un nom de ville",
            "D\u00e9gag\u00e9", "Partiellement d\u00e9gag\u00e9", "Nuageux", "Brouillard", "Bruine", "Pluie", "Neige",
            "Averses", "Averses de neige", "Orage", "Code %s"
    };

    /**
     * Picked for code ar. The right-to-left text is stored as escapes in the same twenty positions
     * as EN, so base ids map one to one.
     */
    private static final String[] AR = {
            "\u0627\u0644\u0645\u062f\u064a\u0646\u0629 \u0644\u062a\u0648\u0642\u0639\u0627\u062a \u0627\u0644\u0637\u0642\u0633",
            "\u0623\u062f\u062e\u0644 \u0623\u064a \u0645\u062f\u064a\u0646\u0629 \u0623\u0648 \u0645\u0643\u0627\u0646\u060c \u0645\u062b\u0644 \u0641\u064a\u064a\u0646\u0627 \u0623\u0648 \u0645\u064a\u0648\u0646\u062e \u0623\u0648 \u0644\u0646\u062f\u0646",
            "\u0627\u0644\u0645\u062f\u064a\u0646\u0629", "\u0625\u0644\u063a\u0627\u0621", "\u062d\u0641\u0638",
            "\u0627\u0644\u0645\u062f\u064a\u0646\u0629: ",
            "\u0644\u0645 \u064a\u062a\u0645 \u0627\u0644\u0639\u062b\u0648\u0631 \u0639\u0644\u0649 \u0627\u0644\u0645\u062f\u064a\u0646\u0629: %s",
            "\u062a\u0645 \u062a\u0639\u064a\u064a\u0646 \u0627\u0644\u0645\u062f\u064a\u0646\u0629: %s",
            "\u0623\u062f\u062e\u0644 \u0627\u0633\u0645 \u0627\u0644\u0645\u062f\u064a\u0646\u0629",
            "\u0635\u0627\u0641\u064d", "\u0635\u0627\u0641\u064d \u062c\u0632\u0626\u064a\u0627\u064b",
            "\u063a\u0627\u0626\u0645", "\u0636\u0628\u0627\u0628", "\u0631\u0630\u0627\u0630", "\u0645\u0637\u0631",
            "\u062b\u0644\u062c", "\u0632\u062e\u0627\u062a \u0645\u0637\u0631",
            "\u0632\u062e\u0627\u062a \u062b\u0644\u062c",
            "\u0639\u0627\u0635\u0641\u0629 \u0631\u0639\u062f\u064a\u0629", "\u0627\u0644\u0631\u0645\u0632 %s"
    };

    /**
     * Picked for code pt. Both pt-PT and pt-BR system locales land here after normalize drops the
     * region.
     */
    private static final String[] PT = {
            "Cidade para a previs\u00e3o do tempo",
            "Introduza uma cidade ou local, ex. Viena, Munique, Londres",
            "Cidade", "CANCELAR", "GUARDAR", "Cidade: ",
            "Cidade n\u00e3o encontrada: %s", "Cidade definida: %s", "Introduza o nome da cidade",
            "C\u00e9u limpo", "Parcialmente limpo", "Nublado", "Nevoeiro", "Chuvisco", "Chuva", "Neve", "Aguaceiros",
            "Aguaceiros de neve", "Trovoada", "C\u00f3digo %s"
    };

    /**
     * Picked for code uk. As with every base table, an entry inserted out of EN's order would
     * shift the text shown for every later id.
     */
    private static final String[] UK = {
            "\u041c\u0456\u0441\u0442\u043e \u0434\u043b\u044f \u043f\u0440\u043e\u0433\u043d\u043e\u0437\u0443 \u043f\u043e\u0433\u043e\u0434\u0438",
            "\u0412\u0432\u0435\u0434\u0456\u0442\u044c \u043c\u0456\u0441\u0442\u043e \u0430\u0431\u043e \u043c\u0456\u0441\u0446\u0435, \u043d\u0430\u043f\u0440. \u0412\u0456\u0434\u0435\u043d\u044c, \u041c\u044e\u043d\u0445\u0435\u043d, \u041b\u043e\u043d\u0434\u043e\u043d",
            "\u041c\u0456\u0441\u0442\u043e", "\u0421\u041a\u0410\u0421\u0423\u0412\u0410\u0422\u0418",
            "\u0417\u0411\u0415\u0420\u0415\u0413\u0422\u0418", "\u041c\u0456\u0441\u0442\u043e: ",
            "\u041c\u0456\u0441\u0442\u043e \u043d\u0435 \u0437\u043d\u0430\u0439\u0434\u0435\u043d\u043e: %s",
            "\u041c\u0456\u0441\u0442\u043e \u0432\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043e: %s",
            "\u0412\u0432\u0435\u0434\u0456\u0442\u044c \u043d\u0430\u0437\u0432\u0443 \u043c\u0456\u0441\u0442\u0430",
            "\u042f\u0441\u043d\u043e",
            "\u041c\u0456\u043d\u043b\u0438\u0432\u0430 \u0445\u043c\u0430\u0440\u043d\u0456\u0441\u0442\u044c",
            "\u0425\u043c\u0430\u0440\u043d\u043e", "\u0422\u0443\u043c\u0430\u043d", "\u041c\u0440\u044f\u043a\u0430",
            "\u0414\u043e\u0449", "\u0421\u043d\u0456\u0433", "\u0417\u043b\u0438\u0432\u0438",
            "\u0421\u043d\u0456\u0433\u043e\u0432\u0456 \u0437\u043b\u0438\u0432\u0438",
            "\u0413\u0440\u043e\u0437\u0430", "\u041a\u043e\u0434 %s"
    };

    /**
     * Picked for code el, and also for a saved or system value gr, which normalize rewrites to el.
     */
    private static final String[] EL = {
            "\u03a0\u03cc\u03bb\u03b7 \u03b3\u03b9\u03b1 \u03c4\u03b7\u03bd \u03c0\u03c1\u03cc\u03b3\u03bd\u03c9\u03c3\u03b7 \u03ba\u03b1\u03b9\u03c1\u03bf\u03cd",
            "\u0395\u03b9\u03c3\u03b1\u03b3\u03ac\u03b3\u03b5\u03c4\u03b5 \u03c0\u03cc\u03bb\u03b7 \u03ae \u03c4\u03bf\u03c0\u03bf\u03b8\u03b5\u03c3\u03af\u03b1, \u03c0.\u03c7. \u0392\u03b9\u03ad\u03bd\u03bd\u03b7, \u039c\u03cc\u03bd\u03b1\u03c7\u03bf, \u039b\u03bf\u03bd\u03b4\u03af\u03bd\u03bf",
            "\u03a0\u03cc\u03bb\u03b7", "\u0391\u039a\u03a5\u03a1\u03a9\u03a3\u0397",
            "\u0391\u03a0\u039f\u0398\u0397\u039a\u0395\u03a5\u03a3\u0397", "\u03a0\u03cc\u03bb\u03b7: ",
            "\u0397 \u03c0\u03cc\u03bb\u03b7 \u03b4\u03b5\u03bd \u03b2\u03c1\u03ad\u03b8\u03b7\u03ba\u03b5: %s",
            "\u0397 \u03c0\u03cc\u03bb\u03b7 \u03bf\u03c1\u03af\u03c3\u03c4\u03b7\u03ba\u03b5: %s",
            "\u0395\u03b9\u03c3\u03b1\u03b3\u03ac\u03b3\u03b5\u03c4\u03b5 \u03cc\u03bd\u03bf\u03bc\u03b1 \u03c0\u03cc\u03bb\u03b7\u03c2",
            "\u039a\u03b1\u03b8\u03b1\u03c1\u03cc\u03c2",
            "\u039c\u03b5\u03c1\u03b9\u03ba\u03ce\u03c2 \u03ba\u03b1\u03b8\u03b1\u03c1\u03cc\u03c2",
            "\u03a3\u03c5\u03bd\u03bd\u03b5\u03c6\u03b9\u03ac", "\u039f\u03bc\u03af\u03c7\u03bb\u03b7",
            "\u03a8\u03b9\u03bb\u03cc\u03b2\u03c1\u03bf\u03c7\u03bf", "\u0392\u03c1\u03bf\u03c7\u03ae",
            "\u03a7\u03b9\u03cc\u03bd\u03b9", "\u039c\u03c0\u03cc\u03c1\u03b5\u03c2",
            "\u03a7\u03b9\u03bf\u03bd\u03cc\u03c0\u03c4\u03c9\u03c3\u03b7",
            "\u039a\u03b1\u03c4\u03b1\u03b9\u03b3\u03af\u03b4\u03b1", "\u039a\u03c9\u03b4\u03b9\u03ba\u03cc\u03c2 %s"
    };

    /**
     * Picked for code da; the button labels sit at ids 3 and 4 as in the other tables.
     */
    private static final String[] DA = {
            "By til vejrudsigten",
            "Indtast en by eller et sted, fx Wien, M\u00fcnchen, London",
            "By", "ANNULLER", "GEM", "By: ",
            "Byen blev ikke fundet: %s", "By valgt: %s", "Indtast et bynavn",
            "Klart", "Delvist klart", "Overskyet", "T\u00e5ge", "St\u00f8vregn", "Regn", "Sne", "Byger",
            "Snebyger", "Tordenvejr", "Kode %s"
    };

    /**
     * Picked for code hi. The Devanagari text is stored as escapes, with %s at positions 6, 7 and
     * 19.
     */
    private static final String[] HI = {
            "\u092e\u094c\u0938\u092e \u092a\u0942\u0930\u094d\u0935\u093e\u0928\u0941\u092e\u093e\u0928 \u0915\u0947 \u0932\u093f\u090f \u0936\u0939\u0930",
            "\u0915\u094b\u0908 \u0936\u0939\u0930 \u092f\u093e \u0938\u094d\u0925\u093e\u0928 \u0926\u0930\u094d\u091c \u0915\u0930\u0947\u0902, \u091c\u0948\u0938\u0947 \u0935\u093f\u092f\u0928\u093e, \u092e\u094d\u092f\u0942\u0928\u093f\u0916, \u0932\u0902\u0926\u0928",
            "\u0936\u0939\u0930", "\u0930\u0926\u094d\u0926 \u0915\u0930\u0947\u0902",
            "\u0938\u0939\u0947\u091c\u0947\u0902", "\u0936\u0939\u0930: ",
            "\u0936\u0939\u0930 \u0928\u0939\u0940\u0902 \u092e\u093f\u0932\u093e: %s",
            "\u0936\u0939\u0930 \u0938\u0947\u091f \u0939\u0941\u0906: %s",
            "\u0936\u0939\u0930 \u0915\u093e \u0928\u093e\u092e \u0926\u0930\u094d\u091c \u0915\u0930\u0947\u0902",
            "\u0938\u093e\u092b\u093c", "\u0906\u0902\u0936\u093f\u0915 \u0938\u093e\u092b\u093c",
            "\u092c\u093e\u0926\u0932", "\u0915\u094b\u0939\u0930\u093e", "\u092b\u0941\u0939\u093e\u0930",
            "\u092c\u093e\u0930\u093f\u0936", "\u092c\u0930\u094d\u092b\u093c",
            "\u092c\u094c\u091b\u093e\u0930\u0947\u0902",
            "\u092c\u0930\u094d\u092b\u093c \u0915\u0940 \u092c\u094c\u091b\u093e\u0930\u0947\u0902",
            "\u0924\u0942\u092b\u093c\u093e\u0928", "\u0915\u094b\u0921 %s"
    };

    /**
     * Picked for code it, which is also the result for region tags such as it-CH after normalize.
     */
    private static final String[] IT = {
            "Citt\u00e0 per le previsioni meteo",
            "Inserisci una citt\u00e0 o un luogo, es. Vienna, Monaco, Londra",
            "Citt\u00e0", "ANNULLA", "SALVA", "Citt\u00e0: ",
            "Citt\u00e0 non trovata: %s", "Citt\u00e0 impostata: %s", "Inserisci il nome della citt\u00e0",
            "Sereno", "Parzialmente sereno", "Nuvoloso", "Nebbia", "Pioviggine", "Pioggia", "Neve", "Rovesci",
            "Rovesci di neve", "Temporale", "Codice %s"
    };

    /**
     * Picked for code es. Tags such as es-419 or es_MX collapse to es.
     */
    private static final String[] ES = {
            "Ciudad para el pron\u00f3stico del tiempo",
            "Introduce una ciudad o lugar, p. ej. Viena, M\u00fanich, Londres",
            "Ciudad", "CANCELAR", "GUARDAR", "Ciudad: ",
            "Ciudad no encontrada: %s", "Ciudad establecida: %s", "Introduce el nombre de la ciudad",
            "Despejado", "Parcialmente despejado", "Nublado", "Niebla", "Llovizna", "Lluvia", "Nieve", "Chubascos",
            "Chubascos de nieve", "Tormenta", "C\u00f3digo %s"
    };

    /**
     * Picked for code bg, the last code tested in table's chain of checks.
     */
    private static final String[] BG = {
            "\u0413\u0440\u0430\u0434 \u0437\u0430 \u043f\u0440\u043e\u0433\u043d\u043e\u0437\u0430\u0442\u0430 \u0437\u0430 \u0432\u0440\u0435\u043c\u0435\u0442\u043e",
            "\u0412\u044a\u0432\u0435\u0434\u0435\u0442\u0435 \u0433\u0440\u0430\u0434 \u0438\u043b\u0438 \u043c\u044f\u0441\u0442\u043e, \u043d\u0430\u043f\u0440. \u0412\u0438\u0435\u043d\u0430, \u041c\u044e\u043d\u0445\u0435\u043d, \u041b\u043e\u043d\u0434\u043e\u043d",
            "\u0413\u0440\u0430\u0434", "\u041e\u0422\u041a\u0410\u0417", "\u0417\u0410\u041f\u0410\u0417\u0418",
            "\u0413\u0440\u0430\u0434: ",
            "\u0413\u0440\u0430\u0434\u044a\u0442 \u043d\u0435 \u0435 \u043d\u0430\u043c\u0435\u0440\u0435\u043d: %s",
            "\u0413\u0440\u0430\u0434\u044a\u0442 \u0435 \u0437\u0430\u0434\u0430\u0434\u0435\u043d: %s",
            "\u0412\u044a\u0432\u0435\u0434\u0435\u0442\u0435 \u0438\u043c\u0435 \u043d\u0430 \u0433\u0440\u0430\u0434",
            "\u042f\u0441\u043d\u043e", "\u0427\u0430\u0441\u0442\u0438\u0447\u043d\u043e \u044f\u0441\u043d\u043e",
            "\u041e\u0431\u043b\u0430\u0447\u043d\u043e", "\u041c\u044a\u0433\u043b\u0430",
            "\u0420\u044a\u043c\u0435\u0436", "\u0414\u044a\u0436\u0434", "\u0421\u043d\u044f\u0433",
            "\u0412\u0430\u043b\u0435\u0436\u0438",
            "\u0421\u043d\u0435\u0433\u043e\u0432\u0430\u043b\u0435\u0436\u0438",
            "\u0413\u0440\u044a\u043c\u043e\u0442\u0435\u0432\u0438\u0447\u043d\u0430 \u0431\u0443\u0440\u044f",
            "\u041a\u043e\u0434 %s"
    };

    /**
     * Private constructor; all access goes through the static lookups.
     */
    private L10n() { }

    /** UI language code: saved preference first, then the system locale; unsupported maps to en. */
    public static String lang(Context context) {
        // A null context short-circuits to en before any platform call.
        if (context == null) return "en";
        String saved = null;
        // The preference read is wrapped so that any Throwable, not just a missing key, falls
        // through to the locale check.
        try {
            saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString(KEY_LANG, null);
        } catch (Throwable ignored) { }
        // An empty saved string counts as unset. A non-empty one is normalized and returned
        // directly, so an unsupported saved code such as zh yields en rather than falling back to
        // the system locale.
        if (saved != null && saved.length() > 0) return normalize(saved);

        // Only the first locale in the configuration's list is consulted. Any Throwable here,
        // including a missing method on an older platform, ends at en.
        try {
            Configuration config = context.getResources().getConfiguration();
            java.util.Locale locale = config.getLocales().get(0);
            if (locale != null) return normalize(locale.getLanguage());
        } catch (Throwable ignored) { }
        // Reached when there is no saved code and the locale is null or its lookup threw.
        return "en";
    }

    /** Geocoding language; unsupported maps to en. */
    private static final String GEO_SUPPORTED =
            " en de fr es it pt tr ru ar hi ja ko zh nl pl uk cs sv da fi no el he bg ro hu" +
                    " sk sl hr sr bs ";

    /**
     * Returns lang's code only when it appears as a whole space-delimited word in GEO_SUPPORTED,
     * otherwise en. The list begins and ends with a space, so ' en ' and ' bs ' match like the
     * middle entries. Every code lang can currently return appears in the list, so today this
     * yields the same code as lang.
     */
    public static String geoLang(Context context) {
        String code = lang(context);
        return GEO_SUPPORTED.indexOf(" " + code + " ") >= 0 ? code : "en";
    }

    /**
     * Reduces a language tag to a supported two-part-free code. Trace for ' pt-BR ': trim and
     * lowercase give pt-br, the dash is at index 2, so the substring is pt, which has a table, so
     * pt is returned. For de_AT there is no dash, the underscore at 2 gives de. zh-Hans becomes
     * zh, which has no table, so the result is en.
     */
    private static String normalize(String code) {
        String lc = code.trim().toLowerCase(java.util.Locale.US);
        int dash = lc.indexOf('-');
        if (dash < 0) dash = lc.indexOf('_');
        // dash > 0 rather than >= 0, so a separator at index 0 leaves the string whole, and it
        // then fails the table lookup and becomes en.
        if (dash > 0) lc = lc.substring(0, dash);
        // Folds the alias gr into el before the table check, so it resolves to the el table.
        if (lc.equals("gr")) lc = "el";
        else if (lc.equals("in")) lc = "id";
        else if (lc.equals("iw")) lc = "he";
        // Only codes with a base table survive; all others collapse to en. This is why lang's
        // result is always a valid key for guideTable and updateTable as well.
        return table(lc) == null ? "en" : lc;
    }

    /**
     * Chain of equals checks over the seventeen supported codes. It returns null for a null code
     * or any other code, and callers treat null as unsupported.
     */
    private static String[] table(String code) {
        if (code == null) return null;
        if (code.equals("en")) return EN;
        if (code.equals("hr")) return HR;
        if (code.equals("bs")) return BS;
        if (code.equals("sr")) return SR;
        if (code.equals("sl")) return SL;
        if (code.equals("de")) return DE;
        if (code.equals("tr")) return TR;
        if (code.equals("fr")) return FR;
        if (code.equals("ar")) return AR;
        if (code.equals("pt")) return PT;
        if (code.equals("uk")) return UK;
        if (code.equals("el")) return EL;
        if (code.equals("da")) return DA;
        if (code.equals("hi")) return HI;
        if (code.equals("it")) return IT;
        if (code.equals("es")) return ES;
        if (code.equals("bg")) return BG;
        return null;
    }

    /**
     * The EN fallback is a guard only, since lang returns only codes that table accepts.
     */
    private static String[] current(Context context) {
        String[] t = table(lang(context));
        return t != null ? t : EN;
    }

    /**
     * Routes id by range, testing the highest range first: ids from UPD_TITLE (25) go to the
     * update rows, ids from GUIDE_TITLE (20) to the guide rows, and the rest to the base table.
     * Swapping the first two tests would send update ids into the guide branch. For example,
     * UPD_NOW (28) would give i = 8, past the five guide entries, and return an empty string.
     */
    public static String get(Context context, int id) {
        if (id >= UPD_TITLE) {
            String[] t = updateTable(lang(context));
            int i = id - UPD_TITLE;
            // A row shorter than the index falls back to the English row. For sr,
            // UPD_DOWNLOAD_FAIL (33) gives i = 8, past that row's eight entries, so the English
            // download message is returned.
            if (i >= 0 && i < t.length) return t[i];
            String[] fb = updateTable("en");
            if (i >= 0 && i < fb.length) return fb[i];
            // Ids past the end of the eleven-entry English row (36 and above) yield an empty
            // string rather than throwing.
            return "";
        }
        if (id >= GUIDE_TITLE) {
            String[] t = guideTable(lang(context));
            int i = id - GUIDE_TITLE;
            // Unlike the update branch, there is no per-index English fallback here. guideTable
            // already substitutes the English row for an unknown code, and each guide row holds
            // one entry per guide id.
            if (i >= 0 && i < t.length) return t[i];
            return "";
        }
        // Negative ids return empty. Ids 0-19 index the base table with no upper bound check,
        // which holds only because every id of 20 and above was routed away above.
        if (id < 0) return "";
        String s = current(context)[id];
        // A null entry would fall back to the English text at the same position.
        return s != null ? s : EN[id];
    }

    /**
     * Substitutes with a plain string replace, not String.format, so every literal %s is replaced,
     * other % sequences pass through unchanged, and a null arg becomes the text null. Example:
     * format(ctx, CITY_SET, "Vienna") under en gives "City set: Vienna".
     */
    public static String format(Context context, int id, String arg) {
        String s = get(context, id);
        if (s == null) return String.valueOf(arg);
        return s.replace("%s", String.valueOf(arg));
    }

    // ---- Guide (electronic program guide) strings ----

    public static final int GUIDE_TITLE = BASE_COUNT + 0;
    /**
     * Guide ids 20-24 select columns 0-4 of a GUIDE row, in the order title, loading, offline,
     * hint, close, after get subtracts GUIDE_TITLE.
     */
    public static final int GUIDE_LOADING = BASE_COUNT + 1;
    public static final int GUIDE_OFFLINE = BASE_COUNT + 2;
    public static final int GUIDE_HINT = BASE_COUNT + 3;
    public static final int GUIDE_CLOSE = BASE_COUNT + 4;

    /**
     * Gives the row order of GUIDE and UPDATES: row i of each belongs to LANGS[i]. A language
     * added or moved here must be added or moved at the same index in both arrays, or lookups
     * return another language's text. It lists the same seventeen codes that table accepts.
     */
    private static final String[] LANGS = {
            "en", "hr", "bs", "sr", "sl", "de", "tr", "fr", "ar", "pt", "uk",
            "el", "da", "hi", "it", "es", "bg"
    };

    // [title, loading, offline, hint, close]
    private static final String[][] GUIDE = {
            { // en
                    "TV Guide",
                    "Loading guide\u2026",
                    "Guide is not available. Check your connection.",
                    "\u25c0 \u25b6 category \u00b7 \u25b2 \u25bc scroll \u00b7 OK open \u00b7 BACK close",
                    "Close"
            },
            { // hr
                    "Programski vodi\u010d",
                    "U\u010ditavanje vodi\u010da\u2026",
                    "Vodi\u010d nije dostupan. Provjerite vezu.",
                    "\u25c0 \u25b6 kategorija \u00b7 \u25b2 \u25bc lista \u00b7 OK otvori \u00b7 BACK zatvori",
                    "Zatvori"
            },
            { // bs
                    "Programski vodi\u010d",
                    "U\u010ditavanje vodi\u010da\u2026",
                    "Vodi\u010d nije dostupan. Provjerite vezu.",
                    "\u25c0 \u25b6 kategorija \u00b7 \u25b2 \u25bc lista \u00b7 OK otvori \u00b7 BACK zatvori",
                    "Zatvori"
            },
            { // sr
                    "Programski vodi\u010d",
                    "U\u010ditavanje vodi\u010da\u2026",
                    "Vodi\u010d nije dostupan. Proverite vezu.",
                    "\u25c0 \u25b6 kategorija \u00b7 \u25b2 \u25bc lista \u00b7 OK otvori \u00b7 BACK zatvori",
                    "Zatvori"
            },
            { // sl
                    "Programski vodi\u010d",
                    "Nalaganje vodi\u010da\u2026",
                    "Vodi\u010d ni na voljo. Preverite povezavo.",
                    "\u25c0 \u25b6 kategorija \u00b7 \u25b2 \u25bc seznam \u00b7 OK odpri \u00b7 BACK zapri",
                    "Zapri"
            },
            { // de
                    "Programmf\u00fchrer",
                    "Programmf\u00fchrer wird geladen\u2026",
                    "Programmf\u00fchrer nicht verf\u00fcgbar. Verbindung pr\u00fcfen.",
                    "\u25c0 \u25b6 Kategorie \u00b7 \u25b2 \u25bc Liste \u00b7 OK \u00f6ffnen \u00b7 BACK schlie\u00dfen",
                    "Schlie\u00dfen"
            },
            { // tr
                    "Yay\u0131n Rehberi",
                    "Rehber y\u00fckleniyor\u2026",
                    "Rehber kullan\u0131lam\u0131yor. Ba\u011flant\u0131y\u0131 kontrol edin.",
                    "\u25c0 \u25b6 kategori \u00b7 \u25b2 \u25bc liste \u00b7 OK a\u00e7 \u00b7 BACK kapat",
                    "Kapat"
            },
            { // fr
                    "Guide TV",
                    "Chargement du guide\u2026",
                    "Guide indisponible. V\u00e9rifiez la connexion.",
                    "\u25c0 \u25b6 cat\u00e9gorie \u00b7 \u25b2 \u25bc liste \u00b7 OK ouvrir \u00b7 BACK fermer",
                    "Fermer"
            },
            { // ar
                    "\u062f\u0644\u064a\u0644 \u0627\u0644\u0628\u0631\u0627\u0645\u062c",
                    "\u062c\u0627\u0631\u064d \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u062f\u0644\u064a\u0644\u2026",
                    "\u0627\u0644\u062f\u0644\u064a\u0644 \u063a\u064a\u0631 \u0645\u062a\u0627\u062d. \u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u0627\u062a\u0635\u0627\u0644.",
                    "\u25c0 \u25b6 \u0627\u0644\u0641\u0626\u0629 \u00b7 \u25b2 \u25bc \u0627\u0644\u0642\u0627\u0626\u0645\u0629 \u00b7 OK \u0641\u062a\u062d \u00b7 BACK \u0625\u063a\u0644\u0627\u0642",
                    "\u0625\u063a\u0644\u0627\u0642"
            },
            { // pt
                    "Guia TV",
                    "A carregar o guia\u2026",
                    "Guia indispon\u00edvel. Verifique a liga\u00e7\u00e3o.",
                    "\u25c0 \u25b6 categoria \u00b7 \u25b2 \u25bc lista \u00b7 OK abrir \u00b7 BACK fechar",
                    "Fechar"
            },
            { // uk
                    "\u0422\u0435\u043b\u0435\u043f\u0440\u043e\u0433\u0440\u0430\u043c\u0430",
                    "\u0417\u0430\u0432\u0430\u043d\u0442\u0430\u0436\u0435\u043d\u043d\u044f \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u0438\u2026",
                    "\u041f\u0440\u043e\u0433\u0440\u0430\u043c\u0430 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430. \u041f\u0435\u0440\u0435\u0432\u0456\u0440\u0442\u0435 \u0437'\u0454\u0434\u043d\u0430\u043d\u043d\u044f.",
                    "\u25c0 \u25b6 \u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0456\u044f \u00b7 \u25b2 \u25bc \u0441\u043f\u0438\u0441\u043e\u043a \u00b7 OK \u0432\u0456\u0434\u043a\u0440\u0438\u0442\u0438 \u00b7 BACK \u0437\u0430\u043a\u0440\u0438\u0442\u0438",
                    "\u0417\u0430\u043a\u0440\u0438\u0442\u0438"
            },
            { // el
                    "\u03a4\u03b7\u03bb\u03b5\u03bf\u03c0\u03c4\u03b9\u03ba\u03cc\u03c2 \u03bf\u03b4\u03b7\u03b3\u03cc\u03c2",
                    "\u03a6\u03cc\u03c1\u03c4\u03c9\u03c3\u03b7 \u03bf\u03b4\u03b7\u03b3\u03bf\u03cd\u2026",
                    "\u039f \u03bf\u03b4\u03b7\u03b3\u03cc\u03c2 \u03b4\u03b5\u03bd \u03b5\u03af\u03bd\u03b1\u03b9 \u03b4\u03b9\u03b1\u03b8\u03ad\u03c3\u03b9\u03bc\u03bf\u03c2. \u0395\u03bb\u03ad\u03b3\u03be\u03c4\u03b5 \u03c4\u03b7 \u03c3\u03cd\u03bd\u03b4\u03b5\u03c3\u03b7.",
                    "\u25c0 \u25b6 \u03ba\u03b1\u03c4\u03b7\u03b3\u03bf\u03c1\u03af\u03b1 \u00b7 \u25b2 \u25bc \u03bb\u03af\u03c3\u03c4\u03b1 \u00b7 OK \u03ac\u03bd\u03bf\u03b9\u03b3\u03bc\u03b1 \u00b7 BACK \u03ba\u03bb\u03b5\u03af\u03c3\u03b9\u03bc\u03bf",
                    "\u039a\u03bb\u03b5\u03af\u03c3\u03b9\u03bc\u03bf"
            },
            { // da
                    "TV-guide",
                    "Indl\u00e6ser guide\u2026",
                    "Guiden er ikke tilg\u00e6ngelig. Tjek forbindelsen.",
                    "\u25c0 \u25b6 kategori \u00b7 \u25b2 \u25bc liste \u00b7 OK \u00e5bn \u00b7 BACK luk",
                    "Luk"
            },
            { // hi
                    "\u091f\u0940\u0935\u0940 \u0917\u093e\u0907\u0921",
                    "\u0917\u093e\u0907\u0921 \u0932\u094b\u0921 \u0939\u094b \u0930\u0939\u0940 \u0939\u0948\u2026",
                    "\u0917\u093e\u0907\u0921 \u0909\u092a\u0932\u092c\u094d\u0927 \u0928\u0939\u0940\u0902 \u0939\u0948\u0964 \u0915\u0928\u0947\u0915\u094d\u0936\u0928 \u091c\u093e\u0901\u091a\u0947\u0902\u0964",
                    "\u25c0 \u25b6 \u0936\u094d\u0930\u0947\u0923\u0940 \u00b7 \u25b2 \u25bc \u0938\u0942\u091a\u0940 \u00b7 OK \u0916\u094b\u0932\u0947\u0902 \u00b7 BACK \u092c\u0902\u0926",
                    "\u092c\u0902\u0926 \u0915\u0930\u0947\u0902"
            },
            { // it
                    "Guida TV",
                    "Caricamento guida\u2026",
                    "Guida non disponibile. Controlla la connessione.",
                    "\u25c0 \u25b6 categoria \u00b7 \u25b2 \u25bc lista \u00b7 OK apri \u00b7 BACK chiudi",
                    "Chiudi"
            },
            { // es
                    "Gu\u00eda de TV",
                    "Cargando la gu\u00eda\u2026",
                    "Gu\u00eda no disponible. Comprueba la conexi\u00f3n.",
                    "\u25c0 \u25b6 categor\u00eda \u00b7 \u25b2 \u25bc lista \u00b7 OK abrir \u00b7 BACK cerrar",
                    "Cerrar"
            },
            { // bg
                    "\u0422\u0412 \u0441\u043f\u0440\u0430\u0432\u043e\u0447\u043d\u0438\u043a",
                    "\u0417\u0430\u0440\u0435\u0436\u0434\u0430\u043d\u0435 \u043d\u0430 \u0441\u043f\u0440\u0430\u0432\u043e\u0447\u043d\u0438\u043a\u0430\u2026",
                    "\u0421\u043f\u0440\u0430\u0432\u043e\u0447\u043d\u0438\u043a\u044a\u0442 \u043d\u0435 \u0435 \u0434\u043e\u0441\u0442\u044a\u043f\u0435\u043d. \u041f\u0440\u043e\u0432\u0435\u0440\u0435\u0442\u0435 \u0432\u0440\u044a\u0437\u043a\u0430\u0442\u0430.",
                    "\u25c0 \u25b6 \u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u044f \u00b7 \u25b2 \u25bc \u0441\u043f\u0438\u0441\u044a\u043a \u00b7 OK \u043e\u0442\u0432\u043e\u0440\u0438 \u00b7 BACK \u0437\u0430\u0442\u0432\u043e\u0440\u0438",
                    "\u0417\u0430\u0442\u0432\u043e\u0440\u0438"
            }
    };

    /**
     * Linear search of LANGS. An unmatched or null code (equals with null is false) returns the
     * English row at index 0, so the result is never null.
     */
    private static String[] guideTable(String code) {
        for (int i = 0; i < LANGS.length; i++) {
            if (LANGS[i].equals(code)) return GUIDE[i];
        }
        return GUIDE[0];
    }

    // ---- App update UI strings ----

    public static final int UPD_TITLE = BASE_COUNT + 5;            // 25 check for updates
    /**
     * Update ids 25-35 become column indexes 0-10 of an UPDATES row after get subtracts UPD_TITLE.
     * The English row has all eleven columns, so it bounds the valid range.
     */
    public static final int UPD_LATEST = BASE_COUNT + 6;          // 26 already latest (%s)
    public static final int UPD_AVAILABLE = BASE_COUNT + 7;       // 27 available (%s)
    public static final int UPD_NOW = BASE_COUNT + 8;            // 28 update now
    public static final int UPD_LATER = BASE_COUNT + 9;          // 29 later
    public static final int UPD_FAIL = BASE_COUNT + 10;          // 30 failed to check
    public static final int UPD_CHECKING = BASE_COUNT + 11;      // 31 checking…
    /**
     * Reads column 7, which the row comment labels ok and which holds the acknowledge label in
     * each row.
     */
    public static final int UPD_CLOSE = BASE_COUNT + 12;         // 32 close button
    public static final int UPD_DOWNLOAD_FAIL = BASE_COUNT + 13;  // 33 download failed
    public static final int UPD_INSTALL_PERMISSION = BASE_COUNT + 14;  // 34 install blocked
    /**
     * The last column; ids above this one find no entry even in the English row and come back
     * empty from get.
     */
    public static final int UPD_AVAILABLE_TITLE = BASE_COUNT + 15;     // 35 prompt title

    /**
     * Same lookup as guideTable, but over UPDATES. Rows here may hold fewer than eleven entries,
     * and get covers that by falling back index by index to UPDATES[0].
     */
    private static String[] updateTable(String code) {
        for (int i = 0; i < LANGS.length; i++) {
            if (LANGS[i].equals(code)) return UPDATES[i];
        }
        return UPDATES[0];
    }

    // [title, latest, available, updateNow, later, fail, checking, ok, downloadFail, installBlocked, availableTitle]
    private static final String[][] UPDATES = {
            { // en
                    "Check for updates",
                    "You are on the latest version (%s).",
                    "A new version %s is available.",
                    "Update now",
                    "Later",
                    "Could not check for updates. Check your connection.",
                    "Checking for updates\u2026",
                    "OK",
                    "Download failed. Check your connection and try again.",
                    "Allow installs from DorveTia in system settings, then try again.",
                    "Update available"
            },
            { // hr
                    "Provjeri a\u017euriranja",
                    "Trenutno koristite najnoviju verziju (%s).",
                    "Dostupna je nova verzija %s.",
                    "A\u017euriraj sada",
                    "Kasnije",
                    "Provjera a\u017euriranja nije mogu\u0107a. Provjerite vezu.",
                    "Provjeravam a\u017euriranja\u2026",
                    "U redu",
                    "Preuzimanje nije uspjelo. Provjerite vezu i poku\u0161ajte ponovno.",
                    "Dozvolite instalaciju iz YouBoxa u sistemskim postavkama, pa poku\u0161ajte ponovno.",
                    "Dostupno je a\u017euriranje"
            },
            { // bs
                    "Provjeri a\u017euriranja",
                    "Trenutno koristite najnoviju verziju (%s).",
                    "Dostupna je nova verzija %s.",
                    "A\u017euriraj sada",
                    "Kasnije",
                    "Provjera a\u017euriranja nije mogu\u0107a. Provjerite vezu.",
                    "Provjeravam a\u017euriranja\u2026",
                    "U redu",
                    "Preuzimanje nije uspjelo. Provjerite vezu i poku\u0161ajte ponovno.",
                    "Dozvolite instalaciju iz YouBoxa u sistemskim postavkama, pa poku\u0161ajte ponovno.",
                    "Dostupno je a\u017euriranje"
            },
            { // sr
                    "Proveri a\u017euriranja",
                    "Trenutno koristite najnoviju verziju (%s).",
                    "Dostupna je nova verzija %s.",
                    "A\u017euriraj sada",
                    "Kasnije",
                    "Provera a\u017euriranja nije mogu\u0107a. Proverite vezu.",
                    "Proveravam a\u017euriranja\u2026",
                    "U redu"
            },
            { // sl
                    "Preveri posodobitve",
                    "Uporabljate najnovej\u0161o razli\u010dico (%s).",
                    "Na voljo je nova razli\u010dica %s.",
                    "Posodobi zdaj",
                    "Kasneje",
                    "Preverjanje posodobitev ni mogo\u010de. Preverite povezavo.",
                    "Preverjam posodobitve\u2026",
                    "V redu"
            },
            { // de
                    "Nach Updates suchen",
                    "Sie verwenden die neueste Version (%s).",
                    "Eine neue Version %s ist verf\u00fcgbar.",
                    "Jetzt aktualisieren",
                    "Sp\u00e4ter",
                    "Updatepr\u00fcfung nicht m\u00f6glich. Verbindung pr\u00fcfen.",
                    "Suche nach Updates\u2026",
                    "OK"
            },
            { // tr
                    "G\u00fcncellemeleri kontrol et",
                    "En son s\u00fcr\u00fcm\u00fc kullan\u0131yorsunuz (%s).",
                    "Yeni s\u00fcr\u00fcm %s mevcut.",
                    "\u015eimdi g\u00fcncelle",
                    "Daha sonra",
                    "G\u00fcncelleme kontrol edilemedi. Ba\u011flant\u0131n\u0131z\u0131 kontrol edin.",
                    "G\u00fcncellemeler kontrol ediliyor\u2026",
                    "Tamam"
            },
            { // fr
                    "Rechercher des mises \u00e0 jour",
                    "Vous utilisez la derni\u00e8re version (%s).",
                    "Une nouvelle version %s est disponible.",
                    "Mettre \u00e0 jour maintenant",
                    "Plus tard",
                    "Impossible de v\u00e9rifier les mises \u00e0 jour. V\u00e9rifiez la connexion.",
                    "Recherche de mises \u00e0 jour\u2026",
                    "OK"
            },
            { // ar
                    "\u0627\u0644\u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u062a\u062d\u062f\u064a\u062b\u0627\u062a",
                    "\u0623\u0646\u062a \u062a\u0633\u062a\u062e\u062f\u0645 \u0623\u062d\u062f\u062b \u0625\u0635\u062f\u0627\u0631 (%s).",
                    "\u0627\u0644\u0625\u0635\u062f\u0627\u0631 \u0627\u0644\u062c\u062f\u064a\u062f %s \u0645\u062a\u0627\u062d.",
                    "\u062d\u062f\u0651\u062b \u0627\u0644\u0622\u0646",
                    "\u0644\u0627\u062d\u0642\u0627\u064b",
                    "\u062a\u0639\u0630\u0651\u0631 \u0627\u0644\u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u062a\u062d\u062f\u064a\u062b\u0627\u062a. \u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u0627\u062a\u0635\u0627\u0644.",
                    "\u062c\u0627\u0631\u064d \u0627\u0644\u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u062a\u062d\u062f\u064a\u062b\u0627\u062a\u2026",
                    "\u062d\u0633\u0646\u0627\u064b"
            },
            { // pt
                    "Verificar atualiza\u00e7\u00f5es",
                    "Est\u00e1 a utilizar a vers\u00e3o mais recente (%s).",
                    "Est\u00e1 dispon\u00edvel uma nova vers\u00e3o %s.",
                    "Atualizar agora",
                    "Mais tarde",
                    "N\u00e3o foi poss\u00edvel verificar atualiza\u00e7\u00f5es. Verifique a liga\u00e7\u00e3o.",
                    "A verificar atualiza\u00e7\u00f5es\u2026",
                    "OK"
            },
            { // uk
                    "\u041f\u0435\u0440\u0435\u0432\u0456\u0440\u0438\u0442\u0438 \u043e\u043d\u043e\u0432\u043b\u0435\u043d\u043d\u044f",
                    "\u0412\u0438 \u0432\u0438\u043a\u043e\u0440\u0438\u0441\u0442\u043e\u0432\u0443\u0454\u0442\u0435 \u043d\u0430\u0439\u043d\u043e\u0432\u0456\u0448\u0443 \u0432\u0435\u0440\u0441\u0456\u044e (%s).",
                    "\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u0430 \u043d\u043e\u0432\u0430 \u0432\u0435\u0440\u0441\u0456\u044f %s.",
                    "\u041e\u043d\u043e\u0432\u0438\u0442\u0438 \u0437\u0430\u0440\u0430\u0437",
                    "\u041f\u0456\u0437\u043d\u0456\u0448\u0435",
                    "\u041d\u0435 \u0432\u0434\u0430\u043b\u043e\u0441\u044f \u043f\u0435\u0440\u0435\u0432\u0456\u0440\u0438\u0442\u0438 \u043e\u043d\u043e\u0432\u043b\u0435\u043d\u043d\u044f. \u041f\u0435\u0440\u0435\u0432\u0456\u0440\u0442\u0435 \u0437'\u0454\u0434\u043d\u0430\u043d\u043d\u044f.",
                    "\u041f\u0435\u0440\u0435\u0432\u0456\u0440\u043a\u0430 \u043e\u043d\u043e\u0432\u043b\u0435\u043d\u044c\u2026",
                    "OK"
            },
            { // el
                    "\u0388\u03bb\u03b5\u03b3\u03c7\u03bf\u03c2 \u03b5\u03bd\u03b7\u03bc\u03b5\u03c1\u03ce\u03c3\u03b5\u03c9\u03bd",
                    "\u03a7\u03c1\u03b7\u03c3\u03b9\u03bc\u03bf\u03c0\u03bf\u03b9\u03b5\u03af\u03c4\u03b5 \u03c4\u03b7\u03bd \u03c0\u03b9\u03bf \u03c0\u03c1\u03cc\u03c3\u03c6\u03b1\u03c4\u03b7 \u03ad\u03ba\u03b4\u03bf\u03c3\u03b7 (%s).",
                    "\u0394\u03b9\u03b1\u03c4\u03af\u03b8\u03b5\u03c4\u03b1\u03b9 \u03bd\u03ad\u03b1 \u03ad\u03ba\u03b4\u03bf\u03c3\u03b7 %s.",
                    "\u0395\u03bd\u03b7\u03bc\u03ad\u03c1\u03c9\u03c3\u03b7 \u03c4\u03ce\u03c1\u03b1",
                    "\u0391\u03c1\u03b3\u03cc\u03c4\u03b5\u03c1\u03b1",
                    "\u0394\u03b5\u03bd \u03ae\u03c4\u03b1\u03bd \u03b4\u03c5\u03bd\u03b1\u03c4\u03cc\u03c2 \u03bf \u03ad\u03bb\u03b5\u03b3\u03c7\u03bf\u03c2 \u03b5\u03bd\u03b7\u03bc\u03b5\u03c1\u03ce\u03c3\u03b5\u03c9\u03bd. \u0395\u03bb\u03ad\u03b3\u03be\u03c4\u03b5 \u03c4\u03b7 \u03c3\u03cd\u03bd\u03b4\u03b5\u03c3\u03b7.",
                    "\u0388\u03bb\u03b5\u03b3\u03c7\u03bf\u03c2 \u03b5\u03bd\u03b7\u03bc\u03b5\u03c1\u03ce\u03c3\u03b5\u03c9\u03bd\u2026",
                    "OK"
            },
            { // da
                    "S\u00f8g efter opdateringer",
                    "Du bruger den nyeste version (%s).",
                    "En ny version %s er tilg\u00e6ngelig.",
                    "Opdater nu",
                    "Senere",
                    "Kunne ikke s\u00f8ge efter opdateringer. Tjek forbindelsen.",
                    "S\u00f8ger efter opdateringer\u2026",
                    "OK"
            },
            { // hi
                    "\u0905\u092a\u0921\u0947\u091f \u091c\u093e\u0901\u091a\u0947\u0902",
                    "\u0906\u092a \u0928\u0935\u0940\u0928\u0924\u092e \u0938\u0902\u0938\u094d\u0915\u0930\u0923 \u092a\u0930 \u0939\u0948\u0902 (%s)\u0964",
                    "\u0928\u092f\u093e \u0938\u0902\u0938\u094d\u0915\u0930\u0923 %s \u0909\u092a\u0932\u092c\u094d\u0927 \u0939\u0948\u0964",
                    "\u0905\u092d\u0940 \u0905\u092a\u0921\u0947\u091f \u0915\u0930\u0947\u0902",
                    "\u092c\u093e\u0926 \u092e\u0947\u0902",
                    "\u0905\u092a\u0921\u0947\u091f \u091c\u093e\u0901\u091a \u0928\u0939\u0940\u0902 \u0939\u094b \u0938\u0915\u0940\u0964 \u0915\u0928\u0947\u0915\u094d\u0936\u0928 \u091c\u093e\u0901\u091a\u0947\u0902\u0964",
                    "\u0905\u092a\u0921\u0947\u091f \u091c\u093e\u0901\u091a \u0930\u0939\u0947 \u0939\u0948\u0902\u2026",
                    "\u0920\u0940\u0915 \u0939\u0948"
            },
            { // it
                    "Verifica aggiornamenti",
                    "Stai usando la versione pi\u00f9 recente (%s).",
                    "\u00c8 disponibile una nuova versione %s.",
                    "Aggiorna ora",
                    "Pi\u00f9 tardi",
                    "Impossibile verificare gli aggiornamenti. Controlla la connessione.",
                    "Verifica aggiornamenti\u2026",
                    "OK"
            },
            { // es
                    "Buscar actualizaciones",
                    "Est\u00e1s usando la \u00faltima versi\u00f3n (%s).",
                    "Hay una nueva versi\u00f3n %s disponible.",
                    "Actualizar ahora",
                    "M\u00e1s tarde",
                    "No se pudieron buscar actualizaciones. Comprueba la conexi\u00f3n.",
                    "Buscando actualizaciones\u2026",
                    "OK"
            },
            { // bg
                    "\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u0437\u0430 \u0430\u043a\u0442\u0443\u0430\u043b\u0438\u0437\u0430\u0446\u0438\u0438",
                    "\u0418\u0437\u043f\u043e\u043b\u0437\u0432\u0430\u0442\u0435 \u043d\u0430\u0439-\u043d\u043e\u0432\u0430\u0442\u0430 \u0432\u0435\u0440\u0441\u0438\u044f (%s).",
                    "\u041d\u0430\u043b\u0438\u0447\u043d\u0430 \u0435 \u043d\u043e\u0432\u0430 \u0432\u0435\u0440\u0441\u0438\u044f %s.",
                    "\u0410\u043a\u0442\u0443\u0430\u043b\u0438\u0437\u0438\u0440\u0430\u0439 \u0441\u0435\u0433\u0430",
                    "\u041f\u043e-\u043a\u044a\u0441\u043d\u043e",
                    "\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430\u0442\u0430 \u0437\u0430 \u0430\u043a\u0442\u0443\u0430\u043b\u0438\u0437\u0430\u0446\u0438\u0438 \u043d\u0435 \u0435 \u0432\u044a\u0437\u043c\u043e\u0436\u043d\u0430. \u041f\u0440\u043e\u0432\u0435\u0440\u0435\u0442\u0435 \u0432\u0440\u044a\u0437\u043a\u0430\u0442\u0430.",
                    "\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u0437\u0430 \u0430\u043a\u0442\u0443\u0430\u043b\u0438\u0437\u0430\u0446\u0438\u0438\u2026",
                    "OK"
            }
    };
}
