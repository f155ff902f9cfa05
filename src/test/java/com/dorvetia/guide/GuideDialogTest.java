/*
 * Covers three static page helpers of GuideDialog: reading the country from a page title, putting
 * the theme style and script into a page, and building the local page for a language.
 */
package com.dorvetia.guide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuideDialogTest {
    @Test
    public void pageCountryIsTheTitlePartAfterTheLastDot() {
        // The title text after the last middle dot is trimmed and entity-decoded, so &amp; becomes
        // &. A title with no dot, no title at all, or null gives an empty string.
        assertEquals("Bosna & Hercegovina",
                GuideDialog.pageCountry("<title>Guide · TV · Bosna &amp; Hercegovina </title>"));
        assertEquals("", GuideDialog.pageCountry("<title>Guide</title>"));
        assertEquals("", GuideDialog.pageCountry("<p>no title</p>"));
        assertEquals("", GuideDialog.pageCountry(null));
    }

    @Test
    public void themedPutsTheStyleBeforeHeadEndAndTheScriptBeforeBodyEnd() {
        String page = GuideDialog.Ui.themed("<html><head><title>x</title></head><body><p>a</p></body></html>");
        assertTrue(page.startsWith("<html><head><title>x</title><style>"));
        assertTrue(page.indexOf("</style></head>") > 0);
        assertTrue(page.endsWith("</script></body></html>"));
        // Without head or body tags, the style goes in front and the script after the content. The
        // check takes the script part from the page itself, so its text need not be known here.
        String bare = GuideDialog.Ui.themed("<p>b</p>");
        assertTrue(bare.startsWith("<style>"));
        assertTrue(bare.endsWith("<p>b</p><script>" + bare.substring(bare.indexOf("<script>") + 8)));
        assertEquals("", GuideDialog.Ui.themed(null));
    }

    @Test
    public void localPageEscapesAndTurnsArabicRightToLeft() {
        // localPage escapes <, > and & in the text, marks ar as right-to-left and marks other
        // languages such as de as left-to-right.
        String ar = GuideDialog.localPage("a<b>&c", "ar");
        assertTrue(ar.contains("lang=\"ar\" dir=\"rtl\""));
        assertTrue(ar.contains("<p>a&lt;b&gt;&amp;c</p>"));
        assertTrue(GuideDialog.localPage("x", "de").contains("dir=\"ltr\""));
    }
}
