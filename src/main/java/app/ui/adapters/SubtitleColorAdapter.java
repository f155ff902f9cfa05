/*
 * Shows a palette of colour strings as tinted swatches, with a check mark on the selected one.
 * Each bind tints the swatch and attaches a PositionClickListener of kind 3 and a
 * HolderFocusListener of kind 1. The check shows only at selectedIndex.
 */
package app.ui.adapters;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import pro.dorvetia.player.R;

public final class SubtitleColorAdapter extends RecyclerView.Adapter {
    /**
     * Each entry must be a string Color.parseColor accepts, such as "#FFFFFF" or "#80FF0000"; any
     * other string makes the bind throw IllegalArgumentException.
     */
    public String[] colors;
    public kotlin.jvm.functions.Function2<Integer, Boolean, kotlin.Unit> listener;
    public int selectedIndex;

    @Override
    public final int getItemCount() {
        return colors == null ? 0 : colors.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(views.ViewInflater.inflate(parent, R.layout.item_subtitle_color, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ColorViewHolder colorViewHolder = (ColorViewHolder) holder;
        // The parsed colour tints the swatch image through a colour filter, so "#FF0000" paints it
        // red.
        colorViewHolder.colorImage.setColorFilter(Color.parseColor(colors[position]));
        colorViewHolder.itemView.setOnClickListener(new PositionClickListener(this, position, 3));
        colorViewHolder.itemView.setOnFocusChangeListener(new HolderFocusListener(colorViewHolder, 1));
        // Set on every bind so a recycled swatch drops a check left from its old position.
        colorViewHolder.checkImage.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
    }

    public SubtitleColorAdapter(String[] colors, int selectedIndex, kotlin.jvm.functions.Function2<Integer, Boolean, kotlin.Unit> listener) {
        this.colors = colors;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    public final class ColorViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView colorImage;
        public ImageView checkImage;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.image_color);
            checkImage = itemView.findViewById(R.id.image_check);
        }
    }
}
