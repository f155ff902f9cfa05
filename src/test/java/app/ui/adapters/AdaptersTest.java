/*
 * Mounts each list adapter in a RecyclerView on a throwaway Robolectric Activity, then drives
 * clicks, long clicks and focus changes and checks both what the rows show and what the callbacks
 * receive. record2 and record3 build callbacks that append their arguments, comma-joined, to
 * calls, so assertions read calls by index in the order the events fired. JUnit makes a new
 * instance for each test, so calls starts empty every time. show attaches an adapter and drains
 * the main looper so rows get laid out, and row drains it again before each lookup so that queued
 * clicks or rebinds are applied.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.pro.activities.MovieCreditActivity;
import com.dorvetia.pro.models.CatchUpEpg;
import com.dorvetia.pro.models.CategoryModel;
import com.dorvetia.pro.models.EpisodeModel;
import com.dorvetia.pro.models.LanguageModel;
import com.dorvetia.pro.models.MovieModel;
import com.dorvetia.pro.models.Season;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.SettingItem;
import io.realm.RealmResults;
import pro.dorvetia.player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /** Every call a listener got, as text. */
    private final List<String> calls = new ArrayList<>();

    /**
     * The fixed 800x2400 size gives the list a measured area, so the layout manager binds holders
     * for the few rows these tests use.
     */
    private static RecyclerView show(RecyclerView.Adapter adapter) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        list.setAdapter(adapter);
        a.setContentView(list, new ViewGroup.LayoutParams(800, 2400));
        // Idling the main looper runs the pending layout pass; before this runs, no view holder
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition returns null for a position that has no bound holder,
        // so asking for such a row ends in a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        // The id must belong to a TextView or a subclass such as CheckedTextView; any other view
        // type fails the cast.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private <A, B, C> kotlin.jvm.functions.Function3<A, B, C, kotlin.Unit> record3() {
        return (a, b, c) -> {
            calls.add(a + "," + b + "," + c);
            // Kotlin function types that return Unit expect Unit.INSTANCE back from a Java lambda.
            return kotlin.Unit.INSTANCE;
        };
    }

    private <A, B> kotlin.jvm.functions.Function2<A, B, kotlin.Unit> record2() {
        return (a, b) -> {
            calls.add(a + "," + b);
            return kotlin.Unit.INSTANCE;
        };
    }

    @Test
    public void singleChoiceListsMoveTheCheckAndReportThePosition() {
        HideCategoryAdapter hide = new HideCategoryAdapter(Arrays.asList("News", "Sport", "Kids"), 0, record2());
        RecyclerView list = show(hide);
        assertEquals("Sport", text(row(list, 1), R.id.txt_name));
        row(list, 2).performClick();
        assertEquals("2,true", calls.get(0));
        assertTrue(((CheckedTextView) row(list, 2).findViewById(R.id.txt_name)).isChecked());
        assertEquals(false, ((CheckedTextView) row(list, 0).findViewById(R.id.txt_name)).isChecked());
        // The focus listener is called directly instead of requesting focus, so only the swap of
        // the background to the focus drawable is checked.
        row(list, 1).getOnFocusChangeListener().onFocusChange(row(list, 1), true);
        assertEquals(R.drawable.live_teim_focus_bg, shadowOf(row(list, 1).getBackground()).getCreatedFromResId());

        LanguageAdapter languages = new LanguageAdapter(
                Arrays.asList(new LanguageModel("English"), new LanguageModel("Deutsch")), 0, record2());
        list = show(languages);
        assertEquals("Deutsch", text(row(list, 1), R.id.txt_name));
        row(list, 1).performClick();
        assertEquals("1,true", calls.get(1));
        assertEquals(1, languages.selectedPosition);
        assertTrue(((CheckedTextView) row(list, 1).findViewById(R.id.txt_name)).isChecked());

        SubtitleColorAdapter colors = new SubtitleColorAdapter(new String[] {"#FFFFFF", "#FFFF00"}, 0, record2());
        list = show(colors);
        // The swatch of row 1, given as "#FFFF00", is expected to carry a SRC_ATOP filter equal to
        // Color.YELLOW.
        assertEquals(new PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) row(list, 1).findViewById(R.id.image_color)).getDrawable().getColorFilter());
        row(list, 1).performClick();
        assertEquals("1,true", calls.get(2));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.image_check).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.image_check).getVisibility());
    }

    @Test
    public void settingsHaveTheUpdateAndCityRowsFirstAndABadgeOnTheSelectedItem() {
        List<SettingItem> items = Arrays.asList(new SettingItem(R.drawable.ic_logo, "Add playlist"),
                new SettingItem(R.drawable.ic_logo, "Language"), new SettingItem(R.drawable.ic_logo, "Player"));
        SettingsAdapter settings = new SettingsAdapter(items, 1, record3());
        RecyclerView list = show(settings);
        assertEquals(5, settings.getItemCount());
        assertEquals("Check for updates", text(row(list, 0), R.id.txt_setting));
        assertTrue(text(row(list, 1), R.id.txt_setting).startsWith("City"));
        assertEquals("Language", text(row(list, 3), R.id.txt_setting));
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.image_update).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.image_update).getVisibility());
        // After selectedIndex changes and the data is rebound, the row of item 0 is still expected
        // to have no badge.
        settings.selectedIndex = 0;
        settings.notifyDataSetChanged();
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.image_update).getVisibility());

        row(list, 4).performClick();
        assertEquals(items.get(2) + ",2,true", calls.get(0));
        View language = row(list, 3);
        // Gaining focus reports (item, index, false), where false tells focus apart from a click,
        // and scales the row to 1.0. Losing focus shrinks it back to 0.95 without another
        // callback, which the size of 2 confirms.
        language.getOnFocusChangeListener().onFocusChange(language, true);
        assertEquals(items.get(1) + ",1,false", calls.get(1));
        assertEquals(1.0f, language.getScaleX(), 0f);
        language.getOnFocusChangeListener().onFocusChange(language, false);
        assertEquals(0.95f, language.getScaleX(), 0f);
        assertEquals(2, calls.size());
    }

    @Test
    public void movieCardsShowRatingFavouriteProgressAndReportActions() {
        // Alpha has a rating, the favourite flag and progress 0; Beta has a null rating and
        // progress 40. The test expects "N/A" for the missing rating, a hidden seek bar at 0, and
        // the progress bar set to 40 for Beta.
        List<MovieModel> movies = Arrays.asList(new MovieModel("Alpha", "7.5", null, true, 0),
                new MovieModel("Beta", null, null, false, 40));
        VodAdapter vod = new VodAdapter(RuntimeEnvironment.getApplication(), new RealmResults<>(movies), true);
        vod.listener = new VodAdapter.VodActionListener() {
            public void onPositionSelected(int position) { calls.add("selected " + position); }
            public void onItemClick(MovieModel m, int position) { calls.add("click " + m.getName() + position); }
            public void onItemFocused(MovieModel m, int position) { calls.add("focus " + m.getName() + position); }
            public void onItemLongClick(MovieModel m, int position) { calls.add("long " + m.getName() + position); }
        };
        RecyclerView list = show(vod);
        assertEquals("7.5", text(row(list, 0), R.id.txt_rating));
        assertEquals("N/A", text(row(list, 1), R.id.txt_rating));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.image_fav).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.image_fav).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.seekBar).getVisibility());
        assertEquals(40, ((android.widget.ProgressBar) row(list, 1).findViewById(R.id.seekBar)).getProgress());

        // A single click both selects the row (selectedPosition and onPositionSelected) and
        // reports onItemClick. The chosen row grows to 1.0 while the other stays at 0.95. contains
        // is used because the order of these callbacks is not pinned.
        row(list, 1).performClick();
        assertEquals(1, vod.selectedPosition);
        assertTrue(calls.contains("click Beta1"));
        assertEquals(1.0f, row(list, 1).getScaleX(), 0f);
        assertTrue(calls.contains("selected 1"));
        assertEquals(0.95f, row(list, 0).getScaleX(), 0f);
        row(list, 0).performLongClick();
        assertTrue(calls.contains("long Alpha0"));
        row(list, 0).getOnFocusChangeListener().onFocusChange(row(list, 0), true);
        assertTrue(calls.contains("focus Alpha0"));
        // When a card gains focus, its name text turns black.
        assertEquals(Color.BLACK, ((TextView) row(list, 0).findViewById(R.id.txt_name)).getCurrentTextColor());
    }

    @Test
    public void creditsScreenShowsTheFirstCreditThenTheClickedOne() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MovieCreditActivity.class)
                .putExtra(MovieCreditActivity.EXTRA_TITLE, "Alpha")
                .putExtra(MovieCreditActivity.EXTRA_NAMES, new String[] {"Ann Lee", "Bo Kim"})
                .putExtra(MovieCreditActivity.EXTRA_PICTURES, new String[] {"/a.png", "/b.png"});
        Activity credits = Robolectric.buildActivity(MovieCreditActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann Lee", text(credits.getWindow().getDecorView(), R.id.txt_credit_name));
        RecyclerView list = credits.findViewById(R.id.recycler_credit);
        row(list, 1).performClick();
        assertEquals("Bo Kim", text(credits.getWindow().getDecorView(), R.id.txt_credit_name));
        assertEquals(1, ((MovieCreditAdapter) list.getAdapter()).selectedPosition);
        assertEquals(Color.BLACK, ((TextView) row(list, 1).findViewById(R.id.txt_name)).getCurrentTextColor());
    }

    @Test
    public void categoryAndSortListsBindAndReportTheirPick() {
        CategoryAdapter categories = new CategoryAdapter(
                Arrays.asList(new CategoryModel("News"), new CategoryModel("Sport")), record3());
        RecyclerView list = show(categories);
        assertEquals("Sport", text(row(list, 1), R.id.txt_name));
        row(list, 1).performClick();
        assertEquals(1, categories.selectedPosition);
        // Only the suffix is checked, because the first argument is the CategoryModel's default
        // text form.
        assertTrue(calls.get(0).endsWith(",1,true"));

        SortAdapter sort = new SortAdapter(RuntimeEnvironment.getApplication(), Arrays.asList("A-Z", "Rating"));
        // SortAdapter is a classic ListView-style adapter: getView with a null convertView
        // inflates a fresh row, and a null list gives a count of 0 instead of failing.
        assertEquals("Rating", text(sort.getView(1, null, new android.widget.FrameLayout(RuntimeEnvironment.getApplication())), R.id.txt_name));
        assertEquals(0, new SortAdapter(RuntimeEnvironment.getApplication(), null).getCount());
    }

    @Test
    public void seriesAndCatchUpListsReportTheClickedRow() {
        row(show(new BasicListAdapter(Arrays.asList("a", "b"), record3())), 1).performClick();
        SeasonAdapter seasons = new SeasonAdapter(Arrays.asList(new Season("S1"), new Season("S2")), record3());
        row(show(seasons), 1).performClick();
        row(show(new TextItemAdapter(Arrays.asList("x", "y"), record3())), 1).performClick();
        EpisodeAdapter episodes = new EpisodeAdapter(Arrays.asList(new EpisodeModel("E1"), new EpisodeModel("E2")),
                (episode, position) -> calls.add(episode.getName() + "," + position));
        row(show(episodes), 1).performClick();
        row(show(new CatchUpAdapter(Arrays.asList(new CatchUpEpg("P1"), new CatchUpEpg("P2")), record3())), 1).performClick();
        assertEquals("null,1,true", calls.get(0));
        assertTrue(calls.get(1).endsWith(",1,true"));
        assertEquals(1, seasons.selectedPosition);
        assertEquals("y,1,true", calls.get(2));
        assertEquals("E2,1", calls.get(3));
        assertTrue(calls.get(4).endsWith(",1,true"));

        t6.c_2 controls = new t6.c_2();
        // A null view is passed, so the focus-gain path of FocusListener must not touch the view.
        new FocusListener(controls, 1).onFocusChange(null, true);
        assertEquals(controls.v(), controls.shownForMs);
    }
}
