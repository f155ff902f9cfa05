package app.ui.adapters;

import android.view.View;

import com.dorvetia.pro.models.CatchUpEpg;

import java.util.List;

/**
 * Past programmes of a channel (MultiClickListener kind 3).
 */
public final class CatchUpAdapter extends TextListAdapter {
    public List<CatchUpEpg> items;
    public kotlin.jvm.functions.Function3<CatchUpEpg, Integer, Boolean, kotlin.Unit> listener;

    public CatchUpAdapter(List<CatchUpEpg> items, kotlin.jvm.functions.Function3<CatchUpEpg, Integer, Boolean, kotlin.Unit> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    final List<?> rows() {
        return items;
    }

    @Override
    final String text(int position) {
        return items.get(position).getName();
    }

    @Override
    final View.OnClickListener click(int position) {
        return new MultiClickListener(this, position, items.get(position), 3);
    }
}
