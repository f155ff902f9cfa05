package app.ui.adapters;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.pro.models.EpisodeModel;

import java.util.List;

import pro.dorvetia.player.R;

/**
 * Episodes of a season (MultiClickListener kind 2).
 */
public final class EpisodeAdapter extends RecyclerView.Adapter {
    public List<EpisodeModel> episodes;
    public EpisodeListener episodeListener;

    public interface EpisodeListener {
        void onEpisodeClick(EpisodeModel episode, int position);
    }

    public EpisodeAdapter(List<EpisodeModel> episodes, EpisodeListener episodeListener) {
        this.episodes = episodes;
        this.episodeListener = episodeListener;
    }

    @Override
    public final int getItemCount() {
        return episodes == null ? 0 : episodes.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(views.ViewInflater.inflate(parent, R.layout.item_category, parent, false)) { };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.txt_name)).setText(episodes.get(position).getName());
        holder.itemView.setOnClickListener(new MultiClickListener(this, position, (Object) episodes.get(position), 2));
    }
}
