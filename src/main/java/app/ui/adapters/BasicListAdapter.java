package app.ui.adapters;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pro.dorvetia.player.R;

/**
 * Plain text list; a click reports only the position (ItemClickListener kind 1).
 */
public final class BasicListAdapter extends RecyclerView.Adapter {
    public List<String> items;
    public kotlin.jvm.functions.Function3<Object, Integer, Boolean, kotlin.Unit> listener;

    public BasicListAdapter(List<String> items, kotlin.jvm.functions.Function3<Object, Integer, Boolean, kotlin.Unit> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(views.ViewInflater.inflate(parent, R.layout.item_category, parent, false)) { };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.txt_name)).setText(items.get(position));
        holder.itemView.setOnClickListener(new ItemClickListener(this, position, 1));
    }
}
