/*
 * Single click handler for five adapters, with kind picking the adapter and payload type: 0
 * credits, 1 text items, 2 episodes, 3 catch-up EPG entries, any other value categories. Each
 * branch casts target and payload. The two selection branches, 0 and the default, move
 * selectedPosition and rebind the old and new rows before reporting the pick. Target and payload
 * must match kind, or the casts throw ClassCastException.
 */
package app.ui.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.pro.activities.MovieCreditActivity;
import com.dorvetia.pro.models.CatchUpEpg;
import com.dorvetia.pro.models.CategoryModel;
import com.dorvetia.pro.models.EpisodeModel;
import com.dorvetia.pro.models.MovieCreditModel;
import com.dorvetia.ui.LiveUi;

public final class MultiClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter target;
    public final int position;
    public final Object payload;

    public MultiClickListener(RecyclerView.Adapter target, int position, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
        this.payload = payload;
    }

    /**
     * Takes the same values as the other constructor with payload and position swapped, so callers
     * may pass them in either order.
     */
    public MultiClickListener(RecyclerView.Adapter target, Object payload, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MovieCreditAdapter adapter = (MovieCreditAdapter) target;
                MovieCreditModel credit = (MovieCreditModel) payload;
                // Saved before the overwrite so the previously selected row is rebound back to its
                // normal style.
                int previousPosition = adapter.selectedPosition;
                adapter.selectedPosition = position;
                adapter.notifyItemChanged(previousPosition);
                adapter.notifyItemChanged(adapter.selectedPosition);
                MovieCreditActivity activity = ((callbacks.ActivityHolder) adapter.callback).activity;
                activity.showCredit(credit);
                break;
            }
            case 1: {
                TextItemAdapter adapter = (TextItemAdapter) target;
                String season = (String) payload;
                adapter.listener.invoke(season, position, true);
                break;
            }
            case 2: {
                // Episodes report through an episodeListener object rather than a function, and
                // without the true flag the other branches pass.
                EpisodeAdapter adapter = (EpisodeAdapter) target;
                EpisodeModel episode = (EpisodeModel) payload;
                adapter.episodeListener.onEpisodeClick(episode, position);
                break;
            }
            case 3: {
                CatchUpAdapter adapter = (CatchUpAdapter) target;
                CatchUpEpg epg = (CatchUpEpg) payload;
                adapter.listener.invoke(epg, position, true);
                break;
            }
            default: {
                CategoryAdapter adapter = (CategoryAdapter) target;
                // LiveUi is told of the pick, on the clicked row's screen, before the selection moves.
                LiveUi.onCategorySelected(view.getContext());
                CategoryModel category = (CategoryModel) payload;
                // Same save-then-overwrite order as kind 0, so a move from category 1 to 4 rebinds
                // rows 1 and 4 before listener hears of position 4.
                int previousPosition = adapter.selectedPosition;
                adapter.selectedPosition = position;
                adapter.notifyItemChanged(previousPosition);
                adapter.notifyItemChanged(adapter.selectedPosition);
                adapter.listener.invoke(category, position, true);
                break;
            }
        }
    }
}
