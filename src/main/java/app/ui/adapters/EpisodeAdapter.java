package app.ui.adapters;

import android.view.View;

import com.dorvetia.pro.models.EpisodeModel;

import java.util.List;

/**
 * Episodes of a season (MultiClickListener kind 2).
 */
public final class EpisodeAdapter extends TextListAdapter {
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
    final List<?> rows() {
        return episodes;
    }

    @Override
    final String text(int position) {
        return episodes.get(position).getName();
    }

    @Override
    final View.OnClickListener click(int position) {
        return new MultiClickListener(this, position, episodes.get(position), 2);
    }
}
