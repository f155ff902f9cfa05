/*
 * Lists LanguageModel names as checkable rows, reusing the hide-category row layout. The row at
 * selectedPosition is checked and asks for focus on bind. Clicks go to a PositionClickListener of
 * kind 1 and focus changes to a HolderFocusListener of kind 0. Both are built fresh on every bind,
 * so they carry the current position.
 */
package app.ui.adapters;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.pro.models.LanguageModel;

import java.util.List;

import pro.dorvetia.player.R;

public final class LanguageAdapter extends RecyclerView.Adapter {
    public List<LanguageModel> items;
    public int selectedPosition;
    public kotlin.jvm.functions.Function2<Integer, Boolean, kotlin.Unit> listener;

    @Override
    public final int getItemCount() {
        // A null items list reads as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(views.ViewInflater.inflate(parent, R.layout.item_hide_category, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;
        languageViewHolder.nameText.setText(items.get(position).getName());
        // Set in both directions because a recycled row may still be checked from its last
        // position.
        languageViewHolder.nameText.setChecked(selectedPosition == position);
        languageViewHolder.itemView.setOnClickListener(new PositionClickListener(this, position, 1));
        languageViewHolder.itemView.setOnFocusChangeListener(new HolderFocusListener(languageViewHolder, 0));
        // Focus is requested only after both listeners are attached to the row.
        if (selectedPosition == position) {
            languageViewHolder.itemView.requestFocus();
        }
    }

    public LanguageAdapter(List items, int selectedPosition, kotlin.jvm.functions.Function2 listener) {
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    public final class LanguageViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView nameText;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_name);
        }
    }
}
