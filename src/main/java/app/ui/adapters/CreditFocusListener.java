package app.ui.adapters;

import android.view.View;

import com.dorvetia.pro.models.MovieCreditModel;

/**
 * Credit card focus handler: a focused card is drawn like the selected one on bind, an unfocused
 * one at 0.95 with white text.
 */
public final class CreditFocusListener implements View.OnFocusChangeListener {
    public final MovieCreditAdapter target;
    public final MovieCreditAdapter.CreditViewHolder holder;
    public final MovieCreditModel credit;
    public final int position;

    public CreditFocusListener(MovieCreditAdapter target, MovieCreditAdapter.CreditViewHolder holder,
                               MovieCreditModel credit, int position) {
        this.target = target;
        this.holder = holder;
        this.credit = credit;
        this.position = position;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        ItemFocusListener.style(holder.itemView, holder.nameText, hasFocus);
    }
}
