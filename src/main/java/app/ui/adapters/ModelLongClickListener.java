package app.ui.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.pro.models.MovieModel;

/**
 * Card long-click handler. kind 2 is VodAdapter: onItemLongClick runs and the click is consumed.
 */
public final class ModelLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final RecyclerView.Adapter target;
    public final Object model;
    public final int position;

    public ModelLongClickListener(RecyclerView.Adapter target, Object model, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.model = model;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 2:
                ((VodAdapter) target).listener.onItemLongClick((MovieModel) model, position);
                return true;
            default:
                return false;
        }
    }
}
