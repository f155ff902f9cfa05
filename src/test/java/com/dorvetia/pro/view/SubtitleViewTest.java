/*
 * Tests SubtitleView's SRT handling: parseTimestamp turns a timestamp into milliseconds, and
 * parseCues builds a map of cues keyed by start time. run then sets the view's text from a
 * player's current position. The second test puts parsed cues straight into the view's cues field
 * and calls run by hand, so no timing is involved.
 */
package com.dorvetia.pro.view;

import androidx.media3.common.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class SubtitleViewTest {
    /**
     * Three cues, where the second and third share the 4000 ms start; a blank line ends each cue.
     */
    private static final String SRT = "1\n00:00:01,000 --> 00:00:02,500\nHello\nthere\n\n"
            + "2\n00:00:04,000 --> 00:00:05,000\nSecond\n\n\n"
            + "3\n00:00:04,000 --> 00:00:06,000\nReplaces second\n\n\n";

    @Test
    public void parsesTimestampsAndCues() throws Exception {
        // 1 h 2 min 3 s 450 ms gives 3600000 + 120000 + 3000 + 450 = 3723450 ms, and the
        // surrounding spaces are accepted.
        assertEquals(3723450L, SubtitleView.parseTimestamp(" 01:02:03,450 "));
        assertThrows(RuntimeException.class, () -> SubtitleView.parseTimestamp("01:02"));
        TreeMap<Long, SubtitleView.Cue> cues = SubtitleView.parseCues(
                new ByteArrayInputStream(SRT.getBytes(StandardCharsets.UTF_8)));
        // Only two entries remain because the third cue, with the same 4000 ms key, takes the
        // second's place.
        assertEquals(2, cues.size());
        // Each line of cue text keeps its newline, the last one included.
        assertEquals("Hello\nthere\n", cues.get(1000L).text);
        assertEquals(2500L, cues.get(1000L).endMs);
        assertEquals("Replaces second\n", cues.get(4000L).text);
    }

    @Test
    public void showsTheCueOfThePlayersPositionAndNothingBetweenCues() throws Exception {
        long[] position = {0};
        // A Player proxy that answers getCurrentPosition from the position array, so the test can
        // move the playhead between run calls; every other call returns null.
        Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
                new Class<?>[] {Player.class},
                (proxy, method, args) -> "getCurrentPosition".equals(method.getName()) ? position[0] : null);
        SubtitleView view = new SubtitleView(RuntimeEnvironment.getApplication(), null);
        view.setPlayer(player);
        view.cues = SubtitleView.parseCues(new ByteArrayInputStream(SRT.getBytes(StandardCharsets.UTF_8)));
        position[0] = 1500;
        view.run();
        assertEquals("Hello\nthere\n", view.getText().toString());
        position[0] = 3000;
        view.run();
        // 3000 ms falls after the first cue ends at 2500 and before the next starts at 4000, so
        // the text is cleared.
        assertEquals("", view.getText().toString());
        position[0] = 5500;
        view.run();
        // 5500 ms is past the replaced cue's 5000 ms end but inside the remaining cue's 4000 to
        // 6000 span.
        assertEquals("Replaces second\n", view.getText().toString());
    }
}
