package app.ui.adapters;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmResults;

/**
 * RecyclerView adapter over realm results: one row per result.
 */
public abstract class RealmListAdapter extends RecyclerView.Adapter {
    public RealmResults items;

    protected RealmListAdapter(RealmResults items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Results that are not there yet count as empty.
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }
}
