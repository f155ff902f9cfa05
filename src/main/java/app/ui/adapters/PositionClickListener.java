package app.ui.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Single-choice click handler. kind 1 is LanguageAdapter and kind 3 SubtitleColorAdapter: the
 * selection moves to the clicked row, the old and new rows are rebound, then the listener gets the
 * position and true.
 */
public final class PositionClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter target;
    public final int position;

    public PositionClickListener(RecyclerView.Adapter target, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1: {
                LanguageAdapter adapter = (LanguageAdapter) target;
                int previousPosition = adapter.selectedPosition;
                adapter.selectedPosition = position;
                adapter.notifyItemChanged(previousPosition);
                adapter.notifyItemChanged(position);
                adapter.listener.invoke(position, true);
                break;
            }
            case 3: {
                SubtitleColorAdapter adapter = (SubtitleColorAdapter) target;
                int previousIndex = adapter.selectedIndex;
                adapter.selectedIndex = position;
                adapter.notifyItemChanged(previousIndex);
                adapter.notifyItemChanged(position);
                adapter.listener.invoke(position, true);
                break;
            }
        }
    }
}
