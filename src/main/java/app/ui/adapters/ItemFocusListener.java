package app.ui.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.pro.models.MovieModel;

import pro.dorvetia.player.R;

/**
 * Card focus handler. kind 2 is SettingsAdapter, built with (adapter, index, holder); kind 3 is
 * VodAdapter, built with (adapter, holder, position). A focused card is drawn like the selected
 * one on bind (full scale, dark text), an unfocused one at 0.95 with white text; gaining focus is
 * reported to the adapter's listener (not as a click).
 */
public final class ItemFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final RecyclerView.Adapter target;
    public final int position;
    public final RecyclerView.ViewHolder holder;

    public ItemFocusListener(RecyclerView.Adapter target, int position, RecyclerView.ViewHolder holder, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
        this.holder = holder;
    }

    /**
     * Same fields with holder and position swapped.
     */
    public ItemFocusListener(RecyclerView.Adapter target, RecyclerView.ViewHolder holder, int position, int kind) {
        this(target, position, holder, kind);
    }

    static void style(View card, TextView text, boolean focused) {
        card.setBackgroundResource(focused ? R.drawable.item_vod_selected_bg : R.drawable.item_group_bg);
        text.setTextColor(card.getResources().getColor(focused ? R.color.black : R.color.white));
        text.setSelected(focused);
        card.setScaleX(focused ? 1.0f : 0.95f);
        card.setScaleY(focused ? 1.0f : 0.95f);
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 2: {
                SettingsAdapter adapter = (SettingsAdapter) target;
                style(holder.itemView, ((SettingsAdapter.SettingViewHolder) holder).titleText, hasFocus);
                if (hasFocus) adapter.listener.invoke(adapter.items.get(position), position, false);
                break;
            }
            case 3: {
                VodAdapter adapter = (VodAdapter) target;
                style(holder.itemView, ((VodAdapter.VodViewHolder) holder).nameText, hasFocus);
                if (hasFocus) adapter.listener.onItemFocused((MovieModel) adapter.getItem(position), position);
                break;
            }
        }
    }
}
