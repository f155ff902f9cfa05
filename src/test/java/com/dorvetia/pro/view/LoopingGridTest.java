/*
 * Checks that the live grid views wrap the D-pad selection around the ends of a five-row list, and
 * that they stop wrapping once looping is turned off. Each test builds a grid and hands it to
 * show, which attaches the Rows adapter and makes the grid an activity's content view. The test
 * then sets a selection with setSelectedPosition, sends key-down events through key and reads
 * getSelectedPosition. Setting the selection before each press gives every assertion a known
 * starting row.
 */
package com.dorvetia.pro.view;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.stub.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoopingGridTest {
    /**
     * Five fixed rows, each a focusable 100 by 40 text view. In the 400 by 400 content area all
     * five rows (5 × 40 = 200 px) fit at once.
     */
    private static final class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView v = new TextView(parent.getContext());
            v.setFocusable(true);
            v.setLayoutParams(new ViewGroup.LayoutParams(100, 40));
            return new RecyclerView.ViewHolder(v) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return 5;
        }
    }

    /**
     * The order is adapter first, then the content view, then Start.run(200), and only after that
     * does the caller set a selection. The grid is created with another activity's context but
     * shown in this freshly set-up one.
     */
    private static <T extends BaseGridView> T show(T grid) throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        grid.setAdapter(new Rows());
        a.setContentView(grid, new ViewGroup.LayoutParams(400, 400));
        Start.run(200);
        return grid;
    }

    /**
     * Sends only the key-down half of a press and returns whether the view consumed it, which is
     * what the tests assert on.
     */
    private static boolean key(View v, int code) {
        return v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void verticalListLoopsAtBothEnds() throws Exception {
        LiveVerticalGridView grid = show(new LiveVerticalGridView(
                Robolectric.buildActivity(Activity.class).get(), null));
        grid.setSelectedPosition(0);
        // From row 0, UP wraps to the last row, index 4 of the five, and the grid reports the key
        // as consumed.
        assertTrue(key(grid, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(4, grid.getSelectedPosition());
        assertTrue(key(grid, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(0, grid.getSelectedPosition());
        grid.setSelectedPosition(2);
        // In the middle of the list UP is expected not to be reported as consumed, so the grid
        // claims the key only at an end.
        assertFalse(key(grid, KeyEvent.KEYCODE_DPAD_UP));
        // With looping off, UP at row 0 is not consumed and the selection stays at 0.
        grid.setLoop(false);
        grid.setSelectedPosition(0);
        assertFalse(key(grid, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(0, grid.getSelectedPosition());
    }

    @Test
    public void horizontalListLoopsAtBothEnds() throws Exception {
        LiveHorizontalGridView grid = show(new LiveHorizontalGridView(
                Robolectric.buildActivity(Activity.class).get(), null));
        grid.setSelectedPosition(4);
        // The same wrap on the horizontal axis: RIGHT from the last column, 4, goes to 0, and LEFT
        // from 0 returns to 4.
        assertTrue(key(grid, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(0, grid.getSelectedPosition());
        assertTrue(key(grid, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(4, grid.getSelectedPosition());
    }
}
