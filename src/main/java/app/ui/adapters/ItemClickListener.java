/*
 * Click handler shared by three adapters, with kind picking the adapter type: 0 for
 * HideCategoryAdapter, 1 for BasicListAdapter, any other value for SeasonAdapter. Each branch ends
 * by calling that adapter's listener with true as the last argument.
 */
package app.ui.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter target;
    public final int position;

    public ItemClickListener(RecyclerView.Adapter target, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                HideCategoryAdapter adapter = (HideCategoryAdapter) target;
                // The old position is read before it is overwritten, so both the row losing the
                // check and the row gaining it are rebound; moving from 2 to 5 rebinds rows 2 and
                // 5.
                int previousPosition = adapter.selectedPosition;
                adapter.selectedPosition = position;
                adapter.notifyItemChanged(previousPosition);
                adapter.notifyItemChanged(adapter.selectedPosition);
                adapter.listener.invoke(position, true);
                break;
            }
            case 1: {
                BasicListAdapter adapter = (BasicListAdapter) target;
                adapter.listener.invoke(null, position, true);
                break;
            }
            default: {
                SeasonAdapter adapter = (SeasonAdapter) target;
                adapter.selectPosition(position);
                adapter.listener.invoke(adapter.seasons.get(position), position, true);
                break;
            }
        }
    }
}
