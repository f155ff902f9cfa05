package app.ui.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import pro.dorvetia.player.R;

/**
 * Row focus handler of the picker lists: kind 0 is a LanguageViewHolder, kind 1 a
 * ColorViewHolder. A focused row gets the focus drawable, an unfocused one the plain colour.
 */
public final class HolderFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final RecyclerView.ViewHolder holder;

    public HolderFocusListener(RecyclerView.ViewHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0:
            case 1:
                holder.itemView.setBackgroundResource(hasFocus ? R.drawable.live_teim_focus_bg : R.color.item_channel_bg);
                break;
        }
    }
}
