package app.ui.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.pro.models.MovieModel;

/**
 * Card click handler. kind 4 is VodAdapter: the selection moves to the card, the old and new
 * cards are rebound, then onItemClick runs.
 */
public final class ModelClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter target;
    public final int position;
    public final Object model;

    public ModelClickListener(RecyclerView.Adapter target, int position, Object model, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
        this.model = model;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 4: {
                VodAdapter adapter = (VodAdapter) target;
                int previousPosition = adapter.selectedPosition;
                adapter.selectedPosition = position;
                adapter.notifyItemChanged(previousPosition);
                adapter.notifyItemChanged(position);
                adapter.listener.onItemClick((MovieModel) model, position);
                break;
            }
        }
    }
}
