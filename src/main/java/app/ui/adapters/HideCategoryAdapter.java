/*
 * Shows label strings as checkable rows with one selected position. On bind, the selected row is
 * checked and asked to take focus. Each row also gets an ItemClickListener of kind 0 and a
 * FocusListener of kind 0. The click listener moves selectedPosition, rebinds the old and new rows
 * and reports the click through listener. The focus listener swaps the row background.
 */
package app.ui.adapters;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pro.dorvetia.player.R;

public final class HideCategoryAdapter extends RecyclerView.Adapter {
    public List<String> labels;
    /**
     * Index into labels of the checked row; a value outside 0..size-1 leaves every row unchecked.
     */
    public int selectedPosition;
    public kotlin.jvm.functions.Function2<Integer, Boolean, kotlin.Unit> listener;

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so onBindViewHolder, which reads labels without a check, is
        // never reached for it.
        return labels == null ? 0 : labels.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HideCategoryViewHolder(views.ViewInflater.inflate(parent, R.layout.item_hide_category, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        HideCategoryViewHolder viewHolder = (HideCategoryViewHolder) holder;
        viewHolder.nameText.setText(labels.get(position));
        if (selectedPosition == position) {
            viewHolder.nameText.setChecked(true);
            viewHolder.itemView.requestFocus();
        } else {
            viewHolder.nameText.setChecked(false);
        }
        viewHolder.itemView.setOnClickListener(new ItemClickListener(this, position, 0));
        viewHolder.itemView.setOnFocusChangeListener(new FocusListener(viewHolder, 0));
    }

    public HideCategoryAdapter(List labels, int selectedPosition, kotlin.jvm.functions.Function2 listener) {
        this.labels = labels;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    public final class HideCategoryViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView nameText;

        public HideCategoryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_name);
        }
    }
}
