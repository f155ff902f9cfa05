package app.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pro.dorvetia.player.R;

/**
 * Plain list of one text per row. Each list names its items, a row's text and its click handler;
 * a list with a selection highlights the selected row.
 */
public abstract class TextListAdapter extends RecyclerView.Adapter {
    abstract List<?> rows();

    abstract String text(int position);

    abstract View.OnClickListener click(int position);

    /** The highlighted row; -1 for a list without a selection. */
    int selectedRow() {
        return -1;
    }

    @Override
    public final int getItemCount() {
        return rows() == null ? 0 : rows().size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(views.ViewInflater.inflate(parent, R.layout.item_category, parent, false)) { };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.txt_name)).setText(text(position));
        if (selectedRow() != -1) {
            holder.itemView.setBackgroundResource(position == selectedRow() ? R.drawable.live_teim_focus_bg : R.color.item_channel_bg);
        }
        holder.itemView.setOnClickListener(click(position));
    }
}
