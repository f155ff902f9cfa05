/*
 * Builds the settings list. Adapter position 0 is an update row and position 1 a weather-city row,
 * drawn by UpdateButton and WeatherWidget; every later position shows the item at position minus
 * 2. Item rows get an ItemFocusListener and an IndexClickListener of kind 2 that carry the item
 * index, not the adapter position, and only the row at selectedIndex shows a badge. updateItems
 * swaps the whole list and rebinds every row.
 */
package app.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.updater.UpdateButton;
import com.dorvetia.weather.WeatherWidget;

import java.util.List;

import data.SettingItem;
import pro.dorvetia.player.R;

public final class SettingsAdapter extends RecyclerView.Adapter {
    public List<SettingItem> items;
    public kotlin.jvm.functions.Function3<SettingItem, Integer, Boolean, kotlin.Unit> listener;
    public int selectedIndex;

    public final void updateItems(List<SettingItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    // Two fixed rows (update, weather city) come before the setting items.
    @Override
    public final int getItemCount() {
        // items must be non-null here, unlike the other adapters, since its size is read without a
        // check; an empty list still gives 2 rows.
        return items.size() + 2;
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions.
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SettingViewHolder(views.ViewInflater.inflate(parent, R.layout.item_setting, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position != 0) {
            if (position != 1) {
                SettingViewHolder settingViewHolder = (SettingViewHolder) holder;
                // Adapter position 5 maps to items.get(3), the fourth setting.
                settingViewHolder.iconImage.setImageResource(items.get(position - 2).icon);
                settingViewHolder.titleText.setText(items.get(position - 2).title);
                // The badge needs selectedIndex above 0 and equal to this item's index, so item 0
                // never gets it; with selectedIndex 3, only adapter position 5 shows it.
                if (selectedIndex <= 0 || selectedIndex != position - 2) {
                    settingViewHolder.updateBadge.setVisibility(View.GONE);
                } else {
                    settingViewHolder.updateBadge.setVisibility(View.VISIBLE);
                }
                settingViewHolder.itemView.setOnFocusChangeListener(
                        new ItemFocusListener(this, position - 2, settingViewHolder, 2)
                );
                settingViewHolder.itemView.setOnClickListener(
                        new IndexClickListener(this, position - 2, 2)
                );
                return;
            }
            SettingViewHolder settingViewHolder = (SettingViewHolder) holder;
            // Row 1 takes its icon, label and click handler from WeatherWidget using the row's
            // context, and hides the badge because a recycled holder may still show it.
            settingViewHolder.iconImage.setImageResource(WeatherWidget.cityIcon(settingViewHolder.itemView.getContext()));
            settingViewHolder.titleText.setText(WeatherWidget.cityLabel(settingViewHolder.itemView.getContext()));
            settingViewHolder.updateBadge.setVisibility(View.GONE);
            settingViewHolder.itemView.setOnClickListener(WeatherWidget.cityListener(settingViewHolder.itemView.getContext()));
            // Passes this adapter to WeatherWidget on every bind of row 1.
            WeatherWidget.settingsAdapter(this);
            return;
        }
        SettingViewHolder settingViewHolder = (SettingViewHolder) holder;
        // Row 0 takes its icon, label and click handler from UpdateButton in the same way.
        settingViewHolder.iconImage.setImageResource(UpdateButton.icon(settingViewHolder.itemView.getContext()));
        settingViewHolder.titleText.setText(UpdateButton.label(settingViewHolder.itemView.getContext()));
        settingViewHolder.updateBadge.setVisibility(View.GONE);
        settingViewHolder.itemView.setOnClickListener(UpdateButton.listener(settingViewHolder.itemView.getContext()));
    }

    public SettingsAdapter(List items, int selectedIndex, kotlin.jvm.functions.Function3 listener) {
        this.items = items;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
    }

    public final class SettingViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconImage;
        public TextView titleText;
        public ImageView updateBadge;

        public SettingViewHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.image_setting);
            titleText = itemView.findViewById(R.id.txt_setting);
            updateBadge = itemView.findViewById(R.id.image_update);
        }
    }
}
