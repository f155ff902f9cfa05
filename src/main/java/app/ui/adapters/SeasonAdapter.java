package app.ui.adapters;

import android.view.View;

import com.dorvetia.pro.models.Season;

import java.util.List;

/**
 * Seasons of a series; the selected one is highlighted (ItemClickListener kind 2).
 */
public final class SeasonAdapter extends TextListAdapter {
    public List<Season> seasons;
    public kotlin.jvm.functions.Function3<Season, Integer, Boolean, kotlin.Unit> listener;

    public int selectedPosition;

    /** Moves the highlight to the position, rebinding the old and new rows. */
    public final void selectPosition(int position) {
        int previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(position);
    }

    public SeasonAdapter(List<Season> seasons, kotlin.jvm.functions.Function3<Season, Integer, Boolean, kotlin.Unit> listener) {
        this.seasons = seasons;
        this.listener = listener;
    }

    @Override
    final List<?> rows() {
        return seasons;
    }

    @Override
    final String text(int position) {
        return seasons.get(position).getName();
    }

    @Override
    final View.OnClickListener click(int position) {
        return new ItemClickListener(this, position, 2);
    }

    @Override
    final int selectedRow() {
        return selectedPosition;
    }
}
