/*
 * Feeds sort option labels to a classic adapter-backed view, one TextView row per label, with the
 * position used as the item id.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pro.dorvetia.player.R;

public final class SortAdapter extends BaseAdapter {
    public List<String> labels;
    public Context context;

    @Override
    public final Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty.
        return labels == null ? 0 : labels.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new item_sort view is inflated on every call and convertView is not reused, so each
        // row is built from scratch.
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.item_sort, parent, false);
        ((TextView) rootView.findViewById(R.id.txt_name)).setText(labels.get(position));
        return rootView;
    }

    public SortAdapter(Context context, List<String> labels) {
        this.context = context;
        this.labels = labels;
    }
}
