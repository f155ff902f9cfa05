/*
 * Walks through the movie screen at a fixed landscape size of 960 by 540 dp, opened from the
 * launcher's movies button. A category pick hides the search header and the category list and
 * moves the category guideline from 25 percent to 0, so the grid takes the full width. The test
 * then checks the cards' names, ratings, favourite star and progress bar, and the poster loaded as
 * a RoundedDrawable. It also covers sorting by name through the spinner, a card click that starts
 * the credits screen, and a BACK from a focused card that brings the header and categories back.
 */
package com.dorvetia.pro.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.pro.view.CustomSpinner;
import com.dorvetia.stub.Behind;
import com.dorvetia.stub.Start;
import com.dorvetia.ui.LiveScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pro.dorvetia.player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MovieScreenTest {
    /**
     * card and name read a bound grid card by its adapter position in recycler_vod.
     */
    private static View card(Activity a, int position) {
        return LiveScreenTest.row(a, R.id.recycler_vod, position);
    }

    private static String name(Activity a, int position) {
        return ((TextView) card(a, position).findViewById(R.id.txt_name)).getText().toString();
    }

    @Test
    public void movieGridSortLayoutPostersAndCredits() throws Exception {
        Activity home = Behind.launcher();
        // Touch mode is turned off before the screen opens, so the requestFocus and key events at
        // the end behave as without touch input.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        home.findViewById(R.id.btn_movies).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity movies = LiveScreenTest.show(Robolectric.buildActivity(MovieActivity.class, intent).setup().get());
        View header = movies.findViewById(R.id.btn_search);
        assertTrue(LiveScreenTest.shown(header));
        // Before any pick, the guideline holds the category column at 25 percent of the width.
        assertEquals(0.25f, LiveScreenTest.percent(movies, R.id.guideline_category), 0.001f);

        // a category pick fades the header and the categories and widens the grid
        LiveScreenTest.pick(movies, 0);
        assertFalse(LiveScreenTest.shown(header));
        assertFalse(LiveScreenTest.shown(movies.findViewById(R.id.recycler_category)));
        assertEquals(0f, LiveScreenTest.percent(movies, R.id.guideline_category), 0.001f);

        // the grid: names, ratings, star, progress
        assertEquals("Northern Lights", name(movies, 0));
        assertEquals("7.9", ((TextView) card(movies, 0).findViewById(R.id.txt_rating)).getText().toString());
        // A movie without a rating shows N/A.
        assertEquals("N/A", ((TextView) card(movies, 1).findViewById(R.id.txt_rating)).getText().toString());
        assertEquals(View.VISIBLE, card(movies, 0).findViewById(R.id.image_fav).getVisibility());
        assertEquals(View.GONE, card(movies, 1).findViewById(R.id.image_fav).getVisibility());
        assertEquals(View.VISIBLE, card(movies, 1).findViewById(R.id.seekBar).getVisibility());
        // A long click marks the second card as a favourite, so its star turns visible.
        card(movies, 1).performLongClick();
        assertEquals(View.VISIBLE, card(movies, 1).findViewById(R.id.image_fav).getVisibility());

        // posters come through Glide and the app's OkHttp client
        Start.run(2500);
        Drawable poster = ((ImageView) card(movies, 0).findViewById(R.id.image_vod)).getDrawable();
        assertTrue(String.valueOf(poster), poster instanceof com.makeramen.roundedimageview.RoundedDrawable
                && ((com.makeramen.roundedimageview.RoundedDrawable) poster).getSourceBitmap() != null);
        // With a poster in place, the logo view is hidden.
        assertEquals(View.GONE, card(movies, 0).findViewById(R.id.image_logo).getVisibility());

        // sort by name
        CustomSpinner sort = movies.findViewById(R.id.spinner_sort);
        // Selection 1 of the sort spinner orders by name, so Alpine Summer moves to the top and
        // Northern Lights, first before, becomes row 2.
        sort.setSelection(1);
        Start.run(300);
        assertEquals("Alpine Summer", name(movies, 0));
        assertEquals("Northern Lights", name(movies, 2));

        // a click selects the card and opens the credits
        card(movies, 2).performClick();
        Start.run(200);
        // The clicked card's scale is checked 200 ms after the click and must be exactly 1.0.
        assertEquals(1.0f, card(movies, 2).getScaleX(), 0f);
        Intent open = shadowOf(movies).getNextStartedActivity();
        Activity credits = Robolectric.buildActivity(MovieCreditActivity.class, open).setup().get();
        Start.run(1500);
        assertEquals("Ana Horvat", ((TextView) credits.findViewById(R.id.txt_credit_name)).getText().toString());
        assertTrue(((ImageView) credits.findViewById(R.id.image_credit)).getDrawable() instanceof BitmapDrawable);
        // Credit rows have no favourite star view, so findViewById gives null.
        assertNull(LiveScreenTest.row(credits, R.id.recycler_credit, 0).findViewById(R.id.image_fav));
        // Clicking the third credit row replaces the name at the top with that row's name.
        LiveScreenTest.row(credits, R.id.recycler_credit, 2).performClick();
        assertEquals("Lea Novak", ((TextView) credits.findViewById(R.id.txt_credit_name)).getText().toString());

        // BACK brings the header and the categories back
        View focused = card(movies, 0);
        focused.requestFocus();
        // Both halves of BACK go to the focused card, and 800 ms pass before the header and
        // categories are checked.
        focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Start.run(800);
        assertTrue(LiveScreenTest.shown(header));
        assertTrue(LiveScreenTest.shown(movies.findViewById(R.id.recycler_category)));
    }
}
