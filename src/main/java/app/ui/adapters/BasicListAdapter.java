package app.ui.adapters;

import android.view.View;

import java.util.List;

/**
 * Plain text list; a click reports only the position (ItemClickListener kind 1).
 */
public final class BasicListAdapter extends TextListAdapter {
    public List<String> items;
    public kotlin.jvm.functions.Function3<Object, Integer, Boolean, kotlin.Unit> listener;

    public BasicListAdapter(List<String> items, kotlin.jvm.functions.Function3<Object, Integer, Boolean, kotlin.Unit> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    final List<?> rows() {
        return items;
    }

    @Override
    final String text(int position) {
        return items.get(position);
    }

    @Override
    final View.OnClickListener click(int position) {
        return new ItemClickListener(this, position, 1);
    }
}
