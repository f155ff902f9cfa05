package app.ui.adapters;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.pro.models.Season;

import java.util.List;

import pro.dorvetia.player.R;

/**
 * Seasons of a series; the selected one is highlighted (ItemClickListener kind 2).
 */
public final class SeasonAdapter extends RecyclerView.Adapter {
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
    public final int getItemCount() {
        return seasons == null ? 0 : seasons.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(views.ViewInflater.inflate(parent, R.layout.item_category, parent, false)) { };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.txt_name)).setText(seasons.get(position).getName());
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.live_teim_focus_bg : R.color.item_channel_bg);
        holder.itemView.setOnClickListener(new ItemClickListener(this, position, 2));
    }
}
