package app.ui.adapters;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.pro.models.CatchUpEpg;

import java.util.List;

import pro.dorvetia.player.R;

/**
 * Past programmes of a channel (MultiClickListener kind 3).
 */
public final class CatchUpAdapter extends RecyclerView.Adapter {
    public List<CatchUpEpg> items;
    public kotlin.jvm.functions.Function3<CatchUpEpg, Integer, Boolean, kotlin.Unit> listener;

    public CatchUpAdapter(List<CatchUpEpg> items, kotlin.jvm.functions.Function3<CatchUpEpg, Integer, Boolean, kotlin.Unit> listener) {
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
        ((TextView) holder.itemView.findViewById(R.id.txt_name)).setText(items.get(position).getName());
        holder.itemView.setOnClickListener(new MultiClickListener(this, position, (Object) items.get(position), 3));
    }
}
