/*
 * Tests the expiry, trial and staleness rules of LicenceGuard.State, then the path from a cached
 * state through a refresh to the overlay that apply adds to the window. State objects are filled
 * directly through state(). Dates are formatted from the current clock, so every case keeps the
 * same distance from now whenever it runs.
 */
package com.dorvetia.account;

import android.app.Activity;
import android.view.ViewGroup;

import com.dorvetia.pro.activities.HomeActivity;
import com.dorvetia.stub.HostRewrite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LicenceGuardTest {
    private static LicenceGuard.State state(String status, String expire, boolean blocked) {
        LicenceGuard.State s = new LicenceGuard.State();
        s.status = status;
        s.expire = expire;
        s.blocked = blocked;
        return s;
    }

    private static String at(long millis, String pattern) {
        // Locale.US keeps the digits and pattern independent of the device locale.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    @Test
    public void expiredByStatusFlagAndDate() {
        long now = System.currentTimeMillis();
        // Any status other than active counts as expired, even when padded and capitalised. The
        // blocked flag wins over an active status. An active licence with an empty or unparsable
        // date stays unexpired.
        assertTrue(state(" Suspended ", "", false).expired());
        assertTrue(state("active", "", true).expired());
        assertFalse(state("active", "2099-01-01", false).expired());
        assertFalse(state("active", "garbage", false).expired());
        // a date alone lasts to the end of that day, a date with time to that second
        assertFalse(state("active", at(now, "yyyy-MM-dd"), false).expired());
        assertTrue(state("active", at(now - 86_400_000L, "yyyy-MM-dd"), false).expired());
        // A trailing ".0" of fractional seconds is still parsed, so one minute in the past reads
        // as expired.
        assertTrue(state("active", at(now - 60_000L, "yyyy-MM-dd HH:mm:ss") + ".0", false).expired());
        assertFalse(state("active", at(now + 60_000L, "yyyy-MM-dd HH:mm:ss"), false).expired());
        // a trial past its date is expired; trial is matched exactly
        assertTrue(state("trial", at(now - 86_400_000L, "yyyy-MM-dd"), false).expired());
        assertTrue(state("trial", "", false).trial());
        // trial() compares the status exactly, so a capitalised "Trial" does not count as a trial.
        assertFalse(state("Trial", "", false).trial());
    }

    @Test
    public void staleAfterThirtySecondsOrWhenNeverFetched() {
        LicenceGuard.State s = new LicenceGuard.State();
        assertTrue(s.stale());
        s.fetchedAt = System.currentTimeMillis() - 29_000L;
        assertFalse(s.stale());
        s.fetchedAt = System.currentTimeMillis() - 31_000L;
        assertTrue(s.stale());
    }

    @Test
    public void panelAnswerIsParsedAndApplyBlocksOrFills() throws Exception {
        HostRewrite.install();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LicenceGuard.State cached = new LicenceGuard.State();
        cached.status = "active";
        cached.addPlaylist = 1;
        cached.fetchedAt = System.currentTimeMillis();
        LicenceGuard.save(home, cached);
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        int plain = decor.getChildCount();
        LicenceGuard.apply(home);
        assertEquals(plain, decor.getChildCount());

        new LicenceGuard.RefreshTask(RuntimeEnvironment.getApplication()).run();
        LicenceGuard.State s = LicenceGuard.load(home);
        assertEquals("expired", s.status);
        assertFalse(s.blocked);
        assertEquals(0, s.addPlaylist);
        assertEquals(0, s.days);
        assertEquals("https://activate.dorvetia.example/", s.support);
        LicenceGuard.apply(home);
        assertEquals(plain + 1, decor.getChildCount());
        assertFalse(LicenceGuard.addPlaylistAllowed(home));
    }
}
