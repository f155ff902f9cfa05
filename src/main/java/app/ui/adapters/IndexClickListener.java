package app.ui.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item click handler. kind 2 is SettingsAdapter: the listener gets the item, its index and true.
 */
public final class IndexClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter target;
    public final int index;

    public IndexClickListener(RecyclerView.Adapter target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 2: {
                SettingsAdapter adapter = (SettingsAdapter) target;
                adapter.listener.invoke(adapter.items.get(index), index, true);
                break;
            }
        }
    }
}
