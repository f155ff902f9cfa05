/*
 * Pins down how L10n picks a language and a text. A language_code saved in the PREF preferences
 * wins over the system locale and is cut to its base language. A saved code with no table gives
 * English, while a saved empty code lets the system locale through. get and format look texts up
 * by slot number, fall back to English per slot, and give an empty string for a slot outside the
 * table.
 */
package com.dorvetia.common;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class L10nTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void save(String code) {
        context.getSharedPreferences("PREF", 0).edit().putString("language_code", code).commit();
    }

    @Test
    public void savedChoiceWinsAndIsNormalized() {
        save("pt-BR");
        assertEquals("pt", L10n.lang(context));
        save("sr_RS");
        assertEquals("sr", L10n.lang(context));
        // A saved GR comes back as el, so normalizing maps codes and does not only lowercase them.
        save("GR");
        assertEquals("el", L10n.lang(context));
        // a saved code without a table is English, the system locale is not asked
        save("ja");
        assertEquals("en", L10n.lang(context));
        // A null context cannot read preferences and gives English.
        assertEquals("en", L10n.lang(null));
    }

    @Test
    @Config(qualifiers = "de")
    public void systemLocaleWhenNothingIsSaved() {
        assertEquals("de", L10n.lang(context));
        // Saving an empty code still leaves the system locale in charge, unlike the saved ja
        // above, which forced English.
        save("");
        assertEquals("de", L10n.lang(context));
        assertEquals("Stadt: ", L10n.get(context, L10n.CITY_PREFIX));
    }

    @Test
    public void geocodingLanguageFallsBackToEnglish() {
        // geoLang keeps hr and hi but turns an unknown code such as xx into en.
        save("hr");
        assertEquals("hr", L10n.geoLang(context));
        save("hi");
        assertEquals("hi", L10n.geoLang(context));
        save("xx");
        assertEquals("en", L10n.geoLang(context));
    }

    @Test
    public void updateRowsFallBackToEnglishPerSlot() {
        save("sr");
        // get with a null context gives the English row, which is what sr falls back to here. hr
        // has its own row, so the fallback happens per language and per slot.
        String english = L10n.get(null, L10n.UPD_DOWNLOAD_FAIL);
        assertEquals(english, L10n.get(context, L10n.UPD_DOWNLOAD_FAIL));
        save("hr");
        String croatian = L10n.get(context, L10n.UPD_DOWNLOAD_FAIL);
        assertEquals(false, croatian.equals(english));
        // Slots -1 and 99 lie outside the table and give an empty string rather than an exception.
        assertEquals("", L10n.get(context, -1));
        assertEquals("", L10n.get(context, 99));
    }

    @Test
    public void formatReplacesEveryPlaceholder() {
        save("de");
        assertEquals("Stadt gesetzt: Wien", L10n.format(context, L10n.CITY_SET, "Wien"));
        // A null argument is written out as the word null, and a text without a placeholder
        // ignores its argument.
        assertEquals("Code null", L10n.format(null, L10n.W_UNKNOWN, null));
        assertEquals("Clear", L10n.format(null, L10n.W_CLEAR, "x"));
    }
}
