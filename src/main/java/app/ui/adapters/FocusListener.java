/*
 * Reacts to focus changes on list rows and picks its action by kind. Kind 0, set by
 * HideCategoryAdapter, swaps the row background as focus comes and goes. Any other kind casts
 * target to t6.c_2 and passes its v() result to its t() on every change, gained or lost.
 */
package app.ui.adapters;

import android.view.View;

import pro.dorvetia.player.R;

public final class FocusListener implements View.OnFocusChangeListener {
    public final int kind;
    /**
     * Its runtime type must match kind, or the cast in onFocusChange throws ClassCastException.
     */
    public final Object target;

    public FocusListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0: {
                HideCategoryAdapter.HideCategoryViewHolder viewHolder = (HideCategoryAdapter.HideCategoryViewHolder) target;
                if (hasFocus) {
                    viewHolder.itemView.setBackgroundResource(R.drawable.live_teim_focus_bg);
                } else {
                    viewHolder.itemView.setBackgroundResource(R.color.item_channel_bg);
                }
                break;
            }
            default: {
                t6.c_2 player = (t6.c_2) target;
                player.t(player.v());
                break;
            }
        }
    }
}
