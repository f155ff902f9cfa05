package app.ui.adapters;

import android.view.View;

import java.util.List;

/**
 * Plain text list; a click reports the text and position (MultiClickListener kind 1).
 */
public final class TextItemAdapter extends TextListAdapter {
    public List<String> items;
    public kotlin.jvm.functions.Function3<String, Integer, Boolean, kotlin.Unit> listener;

    public TextItemAdapter(List<String> items, kotlin.jvm.functions.Function3<String, Integer, Boolean, kotlin.Unit> listener) {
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
        return new MultiClickListener(this, position, items.get(position), 1);
    }
}
