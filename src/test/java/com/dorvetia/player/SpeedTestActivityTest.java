/*
 * Checks the speed verdict bands and the number format of SpeedTestActivity.
 */
package com.dorvetia.player;

import com.dorvetia.stub.HostRewrite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {
    @Test
    public void verdictThresholdsAreInclusive() throws Exception {
        HostRewrite.install();
        SpeedTestActivity a = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        // Each band's lower bound counts as inside it: 25 gives the 4K text, 5 the HD text and 2
        // the SD text, while 24.9 and 1.99 fall one band lower.
        assertEquals("Excellent connection, enough for 4K.", a.verdict(25));
        assertEquals("Enough for Full HD (1080p).", a.verdict(24.9));
        assertEquals("Enough for HD (720p).", a.verdict(5));
        assertEquals("Enough for SD, HD may stutter.", a.verdict(2));
        assertEquals("Weak connection, expect drops and stuttering.", a.verdict(1.99));
    }

    @Test
    public void numberHasOneDecimalWithAComma() {
        // number rounds to one decimal and writes a comma, so 12.345 gives 12,3, 0 gives 0,0 and
        // 99.96 rounds up to 100,0.
        assertEquals("12,3", SpeedTestActivity.number(12.345));
        assertEquals("0,0", SpeedTestActivity.number(0));
        assertEquals("100,0", SpeedTestActivity.number(99.96));
    }
}
